/*
 * Runs an in-app IVR call as a foreground service. On creation it fetches the call, starts polling
 * its status, listens for local broadcasts about smart actions and call events, and watches
 * telephony and network state. Several paths lead into endCall, which stops the service: a
 * terminal polled status, the call_finished broadcast, telephony going idle with no call in the
 * audio mode, and the end-communication or close-SDK hooks. onDestroy then tears down what
 * onCreate set up. callListener receives cobrowse state changes and pause, stop, network and
 * disconnect events.
 */
package co.lorbemex.android.service

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import co.lorbemex.android.AppInfoUtils
import co.lorbemex.android.ClearSessionRequest
import co.lorbemex.android.CobrowseListener
import co.lorbemex.android.CommunicationService
import co.lorbemex.android.TaskExecutor
import co.lorbemex.android.IvrCallAction
import co.lorbemex.android.IvrCallNotificationChannel
import co.lorbemex.android.IvrCallTaskCallback
import co.lorbemex.android.Logger3
import co.lorbemex.android.MediaUploader
import co.lorbemex.android.NetworkMonitor
import co.lorbemex.android.PhotoAnalytics
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.StartUjetActivityFallbackTask
import co.lorbemex.android.TaskCallbackAdapter
import co.lorbemex.android.UserDataCleaner
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.runUseCase
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Timer
import java.util.TimerTask

class UjetInAppIvrCallService: CommunicationService() {

    /**
     * Reports batches of smart-action uploads. Finishing a batch clears the ongoing smart action,
     * which lets tryStartSmartAction accept the next agent request.
     */
    private val mediaUploadListener = object: MediaUploader.UploadListener {

        override fun onUploadStarted(mediaFiles: Array<MediaFile>) {
            Logger3.logError("Start uploading %d media files", mediaFiles.size)
        }

        override fun onUploadFinished(successMediaFiles: Array<MediaFile>, failedMediaFiles: Array<MediaFile>) {
            localRepository.clearOngoingSmartAction()
            Logger3.logError("%d files uploaded, %d files failed", successMediaFiles.size, failedMediaFiles.size)
        }
    }

    /**
     * Passes cobrowse session state changes on to callListener through onCobrowseStateChanged.
     */
    private val cobrowseStateListener = object : Cobrowse.SessionStateListener {
        override fun onSessionStateUpdated(state: Cobrowse.State) {
            onCobrowseStateChanged(state)
        }
    }

    override fun onSessionActivation() {
        callListener?.onStop()
    }

    override fun onCobrowseStop() {
    }

    override fun onRemoteControlRequested() {
        callListener?.onPause()
    }

    override fun onSessionCodeReceived(sessionCode: String, deviceId: String) {
    }

    override val sessionStateListener: Cobrowse.SessionStateListener
        get() = cobrowseStateListener

    private var legacyPhoneListener: PhoneCallStateListener? = null
    private var telephonyCallback: TelephonyCallStateListener? = null
    private var smartActionReceiver: SmartActionReceiver? = null
    var callListener: CobrowseListener? = null
    private var callNotification: IvrCallNotificationChannel? = null
    /**
     * Zero means no call session has started. Both startCallSession and the poll task treat zero
     * as "no call".
     */
    private var callId: Int = 0
    /**
     * Created at most once, by startCallSession, and cancelled in onDestroy.
     */
    private var callPollTimer: Timer? = null

    private var sessionManager: TaskExecutor? = null
    private var endCallRequest: ClearSessionRequest? = null
    private var mediaUploader: MediaUploader? = null

    private var networkMonitor: NetworkMonitor? = null

    /**
     * Marks rating as not possible before ending the call. onCloseSdk ends the call without
     * touching the rating flag.
     */
    override fun onEndCommunication() {
        localRepository.rateRepository.setRatePossible(false)
        endCall()
    }

    override fun onCloseSdk() {
        endCall()
    }

    private fun onCobrowseStateChanged(cobrowseState: Cobrowse.State) {
        Logger3.logInfo("Cobrowse session changed to $cobrowseState. Call: $callId")
        callListener?.onStateChanged(cobrowseState)
    }

    /**
     * callListener is cleared right after it is notified. The onDestroy that stopSelf leads to
     * therefore finds it null and does not report a second disconnect.
     */
    fun endCall() {
        Logger3.logDebug("Ended in-app ivr call")
        UserDataCleaner.invokeCallback()
        stopSelf()
        callListener?.onDisconnected()
        callListener = null
    }

    fun isInCall(): Boolean {
        // Either the communication audio mode or the in-call audio mode counts as an ongoing call.
        // A missing AudioManager reads as not in a call.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val mode = audioManager?.mode
        return mode != null && mode == AudioManager.MODE_IN_COMMUNICATION ||
                mode != null && mode == AudioManager.MODE_IN_CALL
    }

    override fun onCreate() {
        super.onCreate()

        // Phone state is watched only when the configuration does not ask to ignore the read phone
        // state permission. onDestroy checks the same flag before unregistering.
        if (!ServiceProvider.provideConfiguration().isIgnoreReadPhoneStatePermission) {
            val telephonyManager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            // From Android 12 (API 31), call state arrives through TelephonyCallback on the main
            // executor; older versions use the PhoneStateListener API.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyCallback = TelephonyCallStateListener().apply {
                    telephonyManager?.registerTelephonyCallback(applicationContext.mainExecutor, this)
                }
            } else {
                legacyPhoneListener = PhoneCallStateListener().apply {
                    telephonyManager?.listen(this, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }
        }

        // Clears any smart-action notification (id 10003) left from earlier. It then promotes the
        // service to the foreground with a call notification (id 10004), unless that was already
        // done. onDestroy cancels both ids.
        callNotification = IvrCallNotificationChannel(this).apply { cancelNotification(10003) }.apply {
            if (!channelCreated) {
                val notification = createBuilder("ujet_support_call_channel")
                        .setContentTitle(AppInfoUtils.getAppLabel(context))
                        .setContentText(context.getString(R.string.ujet_incall_connecting))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ujet_ic_call_white_img)
                        .setContentIntent(createContentIntent(10004))
                        .setCategory(Notification.CATEGORY_CALL)
                        .build()

                service.startForeground(10004, notification)
                Logger3.logInfo("Start InAppIvrCallService as a foreground")
                channelCreated = true
            }
        }

        mediaUploader = MediaUploader(apiManager, uploadRepository).apply {
            this.listener = mediaUploadListener
        }

        // The receiver is registered on LocalBroadcastManager, so only broadcasts sent inside this
        // app process reach it.
        val intentFilter = IntentFilter()
        intentFilter.addAction("agentRequest")
        intentFilter.addAction("co.lorbemex.android.SMART_ACTION.UPLOAD_VIDEO")
        intentFilter.addAction("co.lorbemex.android.SMART_ACTION.UPLOAD_PHOTO")
        intentFilter.addAction("co.lorbemex.android.SMART_ACTION.UPLOAD_SCREENSHOT")
        intentFilter.addAction("co.lorbemex.android.SMART_ACTION.DELAYED_RETURN_TO_UJET")
        intentFilter.addAction("call_connected")
        intentFilter.addAction("call_finished")

        smartActionReceiver = SmartActionReceiver()
        LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(smartActionReceiver!!, intentFilter)

        sessionManager = ServiceProvider.provideUseCaseHandler()
        endCallRequest = ClearSessionRequest(ServiceProvider.provideChatRepository(this))
        val getInAppIvrCallArgs = IvrCallAction(ServiceProvider.provideChatRepository(this))

        // Loads the IVR call. An absent result or a call id of 0 stops the service, just as a
        // failed lookup does; a valid id starts the session and polling.
        sessionManager?.runUseCase(getInAppIvrCallArgs, IvrCallAction.IvrCallRequest(), { response ->
            if (response.args == null || response.args.callId == 0) {
                Logger3.logWarning("Call id not exists")
                UserDataCleaner.invokeCallback()
                stopSelf()
            } else {
                startCallSession(response.args.callId)
            }
        }, {
            Logger3.logWarning("In-app IVR call doesn't exist")
            UserDataCleaner.invokeCallback()
            stopSelf()
        })

        // Network loss and recovery are passed to callListener as onResume and onStart
        // respectively.
        networkMonitor = NetworkMonitor(onDisconnected = {
            Logger3.logWarning("Network disconnected")
            callListener?.onResume()
        }, onReconnected = {
            Logger3.logDebug("Network reconnected")
            callListener?.onStart()
        })
        networkMonitor?.register(this)

        Logger3.logDebug("Initialized in-app ivr call service")
    }

    override fun onDestroy() {
        Logger3.logDebug("Destroyed in-app ivr call service")

        // The poll timer is cancelled first, so no status request goes out during teardown.
        callPollTimer?.cancel()
        callPollTimer = null

        sessionManager?.execute(endCallRequest ?: return, ClearSessionRequest.ClearSessionRequestParams())

        localRepository.call = null

        callListener?.onDisconnected()
        callListener = null

        LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(smartActionReceiver ?: return)
        smartActionReceiver = null

        if (!ServiceProvider.provideConfiguration().isIgnoreReadPhoneStatePermission) {
            val telephonyManager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager?.unregisterTelephonyCallback(telephonyCallback ?: return)
                telephonyCallback = null
            } else {
                telephonyManager?.listen(legacyPhoneListener, PhoneStateListener.LISTEN_NONE)
                legacyPhoneListener = null
            }
        }

        callNotification?.let {
            it.cancelNotification(10003)
            if (it.channelCreated) {
                Logger3.log("Hide sticky call notification")
                val notificationManager = it.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.cancel(10004)
                // stopForeground(true) ends the foreground state and removes its notification.
                it.service.stopForeground(true)
                it.channelCreated = false
            }
        }
        callNotification = null

        networkMonitor?.unregister(this)
        networkMonitor = null

        // Detaches the cleaner callback that endCall and the failure paths in onCreate invoke.
        UserDataCleaner.callback = null

        super.onDestroy()
    }

    /**
     * START_NOT_STICKY keeps the system from recreating the service after it is killed while no
     * start intents are pending.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        return START_NOT_STICKY
    }

    /**
     * Records the smart action as ongoing whenever none is ongoing, but returns true only if
     * callListener is also active. Example: with no ongoing action and an inactive listener, it
     * stores the action yet returns false, so the caller shows a notification. With an action
     * already ongoing, it returns false without storing anything.
     */
    private fun tryStartSmartAction(smartActionId: Int, requestType: RequestType): Boolean {
        Logger3.logInfo("Received an agent request %s", requestType)

        var canStartSmartAction = false
        val ongoingSmartAction = localRepository.ongoingSmartAction

        if (ongoingSmartAction == null) {
            localRepository.setOngoingSmartAction(smartActionId, requestType, true)
            canStartSmartAction = true
        } else {
            Logger3.logInfo("Skip %s because %s is in progress", requestType, ongoingSmartAction)
        }

        return canStartSmartAction && callListener?.isActive == true
    }

    /**
     * Does nothing when there is no uploader or no current call. The upload is tagged with the
     * ongoing smart action id set by tryStartSmartAction.
     */
    private fun uploadMediaFile(type: MediaFile.Type) {
        mediaUploader?.let { uploader ->
            val call = localRepository.call
            if (call != null) {
                uploader.upload(call, type, localRepository.ongoingSmartActionId)
            }
        }
    }

    /**
     * Reached both from the call lookup in onCreate and from a call_connected broadcast. The null
     * check keeps a single timer, while a later non-zero id replaces callId, so polling follows
     * the newest call.
     */
    private fun startCallSession(callId: Int) {
        if (callId == 0) {
            Logger3.logWarning("Call id should be not zero")
        } else {
            this.callId = callId
            Logger3.logDebug("Set the call id to %d", callId)
            apiManager.getCall(callId, TaskCallbackAdapter(IvrCallTaskCallback(this)))

            if (callPollTimer == null) {
                callPollTimer = Timer().apply {
                    // The first poll runs at once, then every 5000 ms, on the Timer's own thread.
                    schedule(CallStatusPollTask(), 0L, 5000L)
                }
            }
        }
    }

    // Polls the call status so the service can end once the call is over
    private inner class CallStatusPollTask: TimerTask() {
        override fun run() {
            // Skips polling until a non-zero call id is set.
            if (callId == 0) {
                return
            }

            apiManager.getCall(callId, CallStatusResponseHandler(this@UjetInAppIvrCallService))
        }
    }

    private inner class SmartActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "co.lorbemex.android.SMART_ACTION.UPLOAD_VIDEO" -> uploadMediaFile(MediaFile.Type.Video)
                "co.lorbemex.android.SMART_ACTION.UPLOAD_PHOTO" -> uploadMediaFile(MediaFile.Type.Photo)
                "co.lorbemex.android.SMART_ACTION.UPLOAD_SCREENSHOT" -> uploadMediaFile(MediaFile.Type.Screenshot)
                "co.lorbemex.android.SMART_ACTION.DELAYED_RETURN_TO_UJET" -> {
                    // Cancelling the pending timer first means repeated broadcasts restart the
                    // 1000 ms delay rather than queuing several fallback tasks.
                    sessionTimer?.cancel()
                    sessionTimer = null

                    sessionTimer = Timer().apply {
                        schedule(StartUjetActivityFallbackTask(), 1000L)
                    }
                }
                "agentRequest" -> {
                    var requestType: RequestType? = null

                    // A request type is resolved only when a call notification exists and the
                    // intent carries a non-zero communicationId. Otherwise requestType stays null
                    // and the broadcast is dropped below.
                    if (callNotification != null) {
                        val callId = intent.getIntExtra("communicationId", 0)
                        if (callId == 0) {
                            Logger3.log("Can't process notification for smart action because communication id is 0")
                        } else {
                            requestType = RequestType.fromRequestName(intent.getStringExtra("requestType"))
                        }
                    }

                    val smartActionId = intent.getIntExtra("smartActionId", 0)

                    // Returns when nothing was resolved or when the action was started. The
                    // notification and analytics below therefore run only when tryStartSmartAction
                    // returned false.
                    if (requestType == null || tryStartSmartAction(smartActionId, requestType)) {
                        return
                    }

                    callNotification?.showNotification(10003, intent.getStringExtra("message"))

                    // callId here is the service's field, because the local callId above is scoped
                    // to the if block.
                    PhotoAnalytics.notifySmartActionReceived(
                        ServiceProvider.provideApiManager(applicationContext),
                        "calls", callId, smartActionId
                    )
                }
                "call_connected" -> {
                    // A missing extra gives 0, which startCallSession logs and ignores.
                    val callId = intent.getIntExtra("callId", 0)
                    startCallSession(callId)
                }
                "call_finished" -> endCall()
            }
        }
    }

    private inner class PhoneCallStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            // An idle telephony state ends the call only if the audio mode also shows no ongoing
            // call.
            if (state == TelephonyManager.CALL_STATE_IDLE && !isInCall()) {
                Logger3.logDebug("Call ended: No ongoing communications")
                endCall()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private inner class TelephonyCallStateListener : TelephonyCallback(), TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            // Same rule as the legacy listener, applied through the callback API.
            if (state == TelephonyManager.CALL_STATE_IDLE && !isInCall()) {
                Logger3.logDebug("Call ended: No ongoing communications")
                endCall()
            }
        }
    }
}
