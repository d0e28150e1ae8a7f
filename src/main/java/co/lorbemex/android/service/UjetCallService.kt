/*
 * Runs one voice call as an Android foreground service, from creating or validating the call
 * through the VoIP transport and waiting audio to teardown. CallManager2 polls and refreshes the
 * call and reports through callListener, push broadcasts trigger more refreshes, and transport
 * callbacks arrive in onTransportStateChanged. Every refreshed call goes through
 * applyRefreshedCall, which picks waiting audio, connecting or ending and then reports the status
 * to callUi through dispatchCallStatus. The voicemail step, the voicemail and transferred call
 * ids, callState and agentRegistry are shared across these paths. Android runs onCreate, which
 * builds all collaborators, before onStartCommand starts the call, and onDestroy releases them
 * again.
 */
package co.lorbemex.android.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.AgentRegistry
import co.lorbemex.android.AppInfoUtils
import co.lorbemex.android.AppScope
import co.lorbemex.android.AudibleMessagePlayer
import co.lorbemex.android.AudioFocusListener
import co.lorbemex.android.AudioFocusReleaser
import co.lorbemex.android.AudioRecordingWatcher
import co.lorbemex.android.BitmapMemoryCache
import co.lorbemex.android.BluetoothRouter
import co.lorbemex.android.Broadcasts
import co.lorbemex.android.CachedMenuIdCallback
import co.lorbemex.android.Call2
import co.lorbemex.android.CallEndReason
import co.lorbemex.android.CallManager2
import co.lorbemex.android.CallNotificationManager
import co.lorbemex.android.CallPushHandler
import co.lorbemex.android.CallService
import co.lorbemex.android.CallStatus
import co.lorbemex.android.CallTokenFetcher
import co.lorbemex.android.CallUiListener
import co.lorbemex.android.ChatAgentState
import co.lorbemex.android.CommunicationResult
import co.lorbemex.android.CommunicationService
import co.lorbemex.android.CoroutineErrorHandler
import co.lorbemex.android.CustomDataSender
import co.lorbemex.android.EventData
import co.lorbemex.android.AudibleMessagesUseCase
import co.lorbemex.android.LookupUseCase
import co.lorbemex.android.MediaUploader
import co.lorbemex.android.NetworkMonitor
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SmartActionController
import co.lorbemex.android.SmartActionHelper
import co.lorbemex.android.SmartActionManager
import co.lorbemex.android.RequestType
import co.lorbemex.android.ChatConfig
import co.lorbemex.android.StartPendingCallAction
import co.lorbemex.android.UjetErrorCode
import co.lorbemex.android.UjetEventType
import co.lorbemex.android.UjetLogger
import co.lorbemex.android.UseCase
import co.lorbemex.android.UserDataCleaner
import co.lorbemex.android.VirtualAgentConfig
import co.lorbemex.android.app.call.incall.UjetCallActivity
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.logDebug
import co.lorbemex.android.logError
import co.lorbemex.android.logInfo
import co.lorbemex.android.logVerbose
import co.lorbemex.android.logWarning
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransport
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportListener
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportState
import co.lorbemex.android.modulemanager.entrypoints.call.FailureReason
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Service that manages a voice call: it polls the call state, connects the VoIP transport,
 * plays audible messages, routes audio and shows the call notifications.
 */
internal class UjetCallService : CommunicationService(), CallTransportListener {

    /**
     * Holds the participant list, which applyRefreshedCall replaces, and the identity marks;
     * dispatchCallStatus asks it for the agent of a call, and callState is built over the same
     * instance.
     */
    private val agentRegistry = AgentRegistry()

    /**
     * Its muted flag drives onMuteChanged and its connected flag is read by onSpeakerChanged as
     * the speakerphone choice; lastUpdate is reset per created call and set once the call first
     * connects.
     */
    val callState = ChatAgentState(agentRegistry)

    /**
     * Recomputed on every applyRefreshedCall by comparing transferredCallId with the refreshed
     * call's id, and read by dispatchCallStatus later in the same pass.
     */
    private var transferred: Boolean = false

    override val sessionStateListener: Cobrowse.SessionStateListener
        get() = cobrowseListener

    /**
     * Voicemail flow: 1 created, 2 connecting, 3 recording, 4 recorded
     */
    private var voicemailState = 0

    /**
     * Highest voicemail call id seen so far; it is only raised, except for the reset to 0 once a
     * voicemail call has ended, and a transport disconnect is treated as the end of a recording
     * only for this id.
     */
    private var voicemailCallId = 0

    /**
     * Set by a transfer push for the current call and cleared by the next applyRefreshedCall for
     * that same id.
     */
    private var transferredCallId = 0

    /**
     * Read from the start intent only when the call is created from a menu id, and passed to
     * createCall.
     */
    var voicemailReason: String? = null

    /**
     * Holds the latest job from scheduleCommunicationCheck; each reschedule replaces it, and
     * onDestroy cancels it only on the pre-API 31 branch.
     */
    private var communicationCheckJob: Job? = null

    /**
     * sets to true if voicemail connection is successful
     */
    private var voicemailConnected = false

    /**
     * Attached to the uploader in onCreate and detached in onDestroy.
     */
    private val mediaFilesListener = object : MediaUploader.UploadListener {
        override fun onUploadStarted(mediaFiles: Array<MediaFile>) {
            logVerbose("Start uploading %d media files", mediaFiles.size)
        }

        override fun onUploadFinished(successMediaFiles: Array<MediaFile>, failedMediaFiles: Array<MediaFile>) {
            // Clears the ongoing smart action whether or not some files failed, so
            // onSmartActionRequest accepts the next request afterwards.
            localRepository.clearOngoingSmartAction()

            logVerbose("%d files uploaded, %d files failed",
                successMediaFiles.size,
                failedMediaFiles.size
            )
        }
    }

    /**
     * Created in onCreate and set to null in onDestroy; calls made through it are skipped while it
     * is null.
     */
    var callManagerRef: CallManager2? = null

    val callController: CallManager2?
        get() = callManagerRef

    /**
     * Set from outside while a call screen is attached; when it is null, several paths launch
     * UjetCallActivity, show a toast or only update the notification instead.
     */
    var callUi: CallUiListener? = null

    private var callNotifier: CallNotificationManager? = null

    private var audioManager: AudioManager? = null

    /**
     * Created only below API 31, where call-state changes come from the telephony service.
     */
    private var phoneStateListener: CallStateListener? = null

    private var mediaUploader: MediaUploader? = null

    private var audioMessagePlayer: AudibleMessagePlayer? = null

    private var statusReporter: CustomDataSender? = null

    private var pushHandler: CallPushHandler? = null

    /**
     * At most one live transport: connectCall refuses to create another while this one is in any
     * state other than Disconnected, and onDestroy disconnects it.
     */
    private var callTransport: CallTransport? = null

    /**
     * @see CallManager2.CallListener
     */
    private val callListener = object : CallManager2.CallListener {
        // Set in onCallCreated; onCallEnded subtracts it from the current time to get the session
        // duration.
        private var startedAt: Long = -1

        override fun onCallPrepared() {
            // Reports the library error, stops the service and then runs the user-data cleaner
            // callback, in that order.
            ServiceProvider.provideErrorHandler(this@UjetCallService)
                .handleError(UjetErrorCode.VOIP_LIBRARY_NOT_FOUND.errorCode)
            /**
             * Clean user data and trigger callback
             */
            stopSelf()
            UserDataCleaner.invokeCallback()
        }

        override fun onCallCreated(call: Call2) {
            startedAt = System.currentTimeMillis()

            // The created event carries no duration and no ended-by value, which buildSessionEvent
            // sends as nulls.
            ServiceProvider.provideAppState().startSession(
                buildSessionEvent(this@UjetCallService, UjetEventType.SessionCreated, call, null, null)
            )

            // Resetting lastUpdate lets the connected branch of applyRefreshedCall record the
            // first connected time for this call afresh.
            callState.lastUpdate = 0L
            callState.timerStarted = false
            localRepository.call = call

            // Rating data is kept when the call was deflected to voicemail and cleared for any
            // other new call.
            if (!deflectedToVoicemail) {
                localRepository.rateRepository.clearRatingData()
            }

            // Only a voicemail call with a higher id starts the flow at step 1, so a repeated
            // create for the same call does not reset it: with voicemailCallId 0, call 42 sets the
            // id to 42 and the step to 1, and a second create for 42 changes nothing.
            if (call.isVoicemail && voicemailCallId < call.id) {
                voicemailCallId = call.id
                voicemailState = 1
            }

            val contentText = if (call.isVoicemail) {
                getString(R.string.ujet_call_notification_recording_voicemail)
            } else {
                getString(R.string.ujet_call_notification_ongoing_call)
            }

            // Starts the foreground notification if it isn't running yet; otherwise reposts it
            // under id 100012, the id that onDestroy cancels.
            callNotifier?.let { notifier ->
                if (!notifier.isForeground) {
                    notifier.startForegroundNotification(contentText)
                } else {
                    val manager = notifier.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    manager?.notify(100012, notifier.buildNotification(contentText))
                }
            }

            // A new call goes through the same path as updates, so its status is handled at once.
            applyRefreshedCall(call)
        }

        override fun onCallUpdated(call: Call2) {
            applyRefreshedCall(call)
        }

        override fun onCallFailed(reason: String?, code: Int, message: String?) {
            // With a screen attached the failure is shown only while online; without one the call
            // activity is started with the error extras, and NEW_TASK is required to start an
            // activity from a service context.
            if (callUi != null) {
                if (isNetworkAvailable) {
                    callUi?.onCallStartFailed(reason, code, message)
                }
            } else {
                val intent = Intent(this@UjetCallService, UjetCallActivity::class.java)
                intent.putExtra("error_reason", reason)
                intent.putExtra("error_code", code)
                intent.putExtra("error_message", message)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }

            // Offline failures leave the service running, and only online failures stop it and
            // clear user data.
            if (isNetworkAvailable) {
                logWarning("Call failed with reason: [%s]", reason)
                /**
                 * Clean user data and trigger callback
                 *
                 * Ignore failure if network breakdown happen
                 */
                stopSelf()
                UserDataCleaner.invokeCallback()
            }
        }

        override fun onCallStatusChanged(hn: VirtualAgentConfig?, call: Call2) {
            callUi?.onVirtualAgentChanged(hn, call)
        }

        override fun onCallEnded(call: Call2?, reason: CallEndReason?, detail: String?) {
            callUi?.onSessionEnded()

            if (call != null) {
                // Example: startedAt 1,000 and a current time of 66,500 give 65,500 ms, which
                // becomes 65 whole seconds and the text "65 seconds"; 4,000 ms becomes "04
                // seconds" because of the two-digit padding.
                val duration = System.currentTimeMillis() - startedAt
                // Only these three reasons count as ended by the end user; any other reason,
                // including null, is sent as "agent".
                val isEndedByEndUser = reason == CallEndReason.EndUserAbandoned ||
                    reason == CallEndReason.EndUserCanceled ||
                    reason == CallEndReason.EndUserRejected

                val ujetEventSender = ServiceProvider.provideAppState()

                // Send session.ended event
                val event = buildSessionEvent(
                    this@UjetCallService,
                    UjetEventType.SessionEnded,
                    call,
                    String.format(
                        Locale.US, "%02d seconds",
                        TimeUnit.MILLISECONDS.toSeconds(duration)
                    ),
                    if (isEndedByEndUser) "end_user" else "agent"
                )

                ujetEventSender.endSession(event)
            }

            // The stored call and provider are cleared even when no call object was passed.
            localRepository.call = null
            localRepository.preferredVoipProvider = null

            logInfo("Next call doesn't exist and stop the call service")

            // A detail containing "VOICEMAIL" returns here, so the service keeps running and any
            // cobrowse session is left as it is.
            if (!TextUtils.isEmpty(detail) && detail != null && detail.contains("VOICEMAIL")) {
                return
            }

            // Cobrowse is stopped only when it isn't INACTIVE, and its completion callback only
            // logs.
            if (Cobrowse.sessionState != Cobrowse.State.INACTIVE) {
                Cobrowse.stopSession { error ->
                    logInfo("Stopping cobrowse due to the call ${call?.id} being cleared (error: ${error?.message})")
                }
            }

            stopSelf()
        }

        override fun onCallCleared() {
            // With a screen attached the error is shown there; otherwise a long toast is shown and
            // a close-SDK broadcast is sent.
            val unsupportedError = getString(R.string.ujet_not_supported_error_message)
            if (callUi != null) callUi?.showNotSupportedError(unsupportedError)
            else {
                // If applicationContext is null the method returns here, before playback is
                // stopped and before the service and cleaner are called.
                val context = applicationContext ?: return
                Toast.makeText(context, unsupportedError, Toast.LENGTH_LONG).show()
                Broadcasts.sendCloseSdk(context)
            }
            audioMessagePlayer?.stopPlayback()
            stopSelf()
            UserDataCleaner.invokeCallback()
        }
    }

    /**
     * @see CallPushHandler.CallPushListener
     */
    private val transportListener = object : CallPushHandler.CallPushListener {
        // The notification is updated for pushes whenever the app is in the background or the call
        // screen isn't running.
        private fun isAppInBackground(): Boolean {
            return !AppInfoUtils.isAppInForeground(this@UjetCallService)
        }

        private fun isCallScreenHidden(): Boolean {
            return !UjetInternal.isAnyActivityRunning(UjetCallActivity::class.java)
        }

        override fun onBargeIn(callId: Int, message: String?) {
            // A barge-in refreshes only the matching current call, but the notification text is
            // updated whatever the id.
            if (callManagerRef?.call?.id == callId) {
                callManagerRef?.refreshCurrentCall()
            }
            if (isAppInBackground() || isCallScreenHidden()) {
                callNotifier?.updateNotification(message)
            }
        }

        override fun onTransferred(callId: Int, message: String?) {
            if (callManagerRef?.call?.id == callId) {
                // Remembering the id before the refresh lets the next applyRefreshedCall for this
                // call set transferred and mark the new agent's identity.
                transferredCallId = callId
                callManagerRef?.refreshCurrentCall()
                if (isAppInBackground() || isCallScreenHidden()) {
                    callNotifier?.updateNotification(message)
                }
            }
        }

        override fun onCallStatusChanged(callId: Int, status: CallStatus) {
            if (callManagerRef?.call?.id == callId) {
                callManagerRef?.refreshCurrentCall()
            }
        }

        // With no current call the pushed id is validated; with the same id the call is refreshed;
        // with another id that call is fetched through apiManager with CallFetchCallback.
        override fun onCallConnect(callId: Int) {
            val manager = callManagerRef
            val currentCall = manager?.call
            if (currentCall == null) {
                manager?.validateCall(callId)
            } else if (currentCall.id == callId) {
                callManagerRef?.refreshCurrentCall()
            } else {
                apiManager.getCall(callId, CallFetchCallback(this@UjetCallService, callId))
            }
        }

        override fun onParticipantLeft(callId: Int, agentId: Int, message: String?) {
            val currentCall = callManagerRef?.call
            if (currentCall != null && currentCall.id == callId) {
                // The key is built from the agent id, so agent 7 becomes "user-7"; the count is
                // written before the UI is told and before the refresh.
                agentRegistry.identityCounts["user-$agentId"] = 2
                callUi?.onAgentLeft(currentCall)
                callManagerRef?.refreshCurrentCall()
                if (isAppInBackground() || isCallScreenHidden()) {
                    callNotifier?.updateNotification(message)
                }
            }
        }

        override fun onSmartActionRequest(
            callId: Int,
            smartActionId: Int,
            smartActionType: RequestType,
            message: String?
        ) {
            // Pushes for any call other than the current one are ignored.
            if (callManagerRef?.call?.id != callId) {
                return
            }

            logInfo("Received the smart action %s", smartActionType)
            // Only one smart action runs at a time; the mark is cleared when the media upload
            // finishes.
            val ongoingSmartAction = localRepository.ongoingSmartAction
            if (ongoingSmartAction != null) {
                logInfo("Skip %s because %s is in progress", smartActionType, ongoingSmartAction)
                return
            }

            // Marking the action before reporting it and before asking the UI makes a second
            // request that arrives meanwhile get skipped.
            localRepository.setOngoingSmartAction(smartActionId, smartActionType, true)
            val api = ServiceProvider.provideApiManager(applicationContext)
            SmartActionHelper.notifySmartActionReceived(api, "calls", callId, smartActionId)

            // If the UI handles the action the notification is left alone; with no UI the
            // comparison is false and the notification is updated when the app is hidden.
            if (callUi?.onSmartActionReceived(smartActionType) == true) {
                return
            }

            if (isAppInBackground() || isCallScreenHidden()) {
                callNotifier?.updateNotification(message)
            }
        }
    }

    /**
     * @see AudioFocusListener.AudioFocusCallback
     */
    private var isAudioFocusHeld = false
    /**
     * The flag is set on focus loss; on the next gain the mute and audio route are applied again
     * once and the flag is cleared, so a gain without a prior loss changes nothing.
     */
    private val audioFocusListener = object : AudioFocusListener.AudioFocusCallback {
        override fun onFocusLoss() {
            isAudioFocusHeld = true
        }

        override fun onFocusGain() {
            if (isAudioFocusHeld) {
                onMuteChanged()
                onSpeakerChanged()
            }
            isAudioFocusHeld = false
        }
    }

    /**
     * Set in onCreate after focus is requested and released on a separate thread in onDestroy.
     */
    private var audioFocusController: AudioFocusListener? = null

    /**
     * @see BluetoothRouter.RouteListener
     */
    private val audioRouteListener = object : BluetoothRouter.RouteListener {
        override fun onRouteChanged(routeTarget: BluetoothRouter.AudioRoute) {
            logVerbose("Audio is routed to %s", routeTarget.name)
        }

        // Applying mute and route again after a headset change lets onSpeakerChanged choose
        // Bluetooth or the phone for the new headset state.
        override fun onHeadsetConnected() {
            onMuteChanged()
            onSpeakerChanged()
        }

        override fun onHeadsetDisconnected() {
            onMuteChanged()
            onSpeakerChanged()
        }
    }

    private var audioRouter: BluetoothRouter? = null

    private var smartActionController: SmartActionController? = null

    /**
     * Read from the start intent; when true, onCallCreated keeps the existing rating data.
     */
    private var deflectedToVoicemail: Boolean = false

    /**
     * Set from every start intent; 0 means no menu id was given, and tryPlayAudibleMessages then
     * starts a lookup of the selected menu id.
     */
    var menuId: Int = 0

    private var networkMonitor: NetworkMonitor? = null

    /**
     * Registered with the audio manager in onCreate and unregistered in onDestroy.
     */
    private var audioRecordingCallback: AudioRecordingWatcher? = null

    /**
     * Exposed through sessionStateListener; it only logs the new cobrowse state and forwards it to
     * the UI.
     */
    private val cobrowseListener = object : Cobrowse.SessionStateListener {
        override fun onSessionStateUpdated(state: Cobrowse.State) {
            logInfo("Cobrowse session changed to $state. Call: ${callManagerRef?.call?.id}")
            callUi?.onCobrowseStateChanged(state)
        }
    }

    /**
     * Lazy so that the same listener instance is added in onCreate and removed in onDestroy;
     * MODE_IN_CALL is the platform's mode for a telephony call, and it ends this call as
     * interrupted.
     */
    private val modeListenerLazy = lazy {
        AudioManager.OnModeChangedListener { mode ->
            if (mode == AudioManager.MODE_IN_CALL) {
                onCallInterrupted(this)
            }
        }
    }

    /**
     * Resolved once; when the telephony service is unavailable it is null and the listen calls are
     * skipped.
     */
    private val telephonyManagerLazy = lazy {
        applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /**
     * True while the network monitor reports the device online; false while no monitor is
     * registered.
     */
    val isNetworkAvailable: Boolean
        get() = networkMonitor?.isOffline()?.not() ?: false

    /**
     * Registers the listeners needed for call state updates: on Android 12 (API 31) and later
     * the audio mode listener is used, on older versions the telephony call state listener.
     */
    override fun onCreate() {
        super.onCreate()
        logVerbose("UjetCallService created")

        // The audio manager may be null; every later use goes through a safe call, so the service
        // runs without audio control in that case.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        this.audioManager = audioManager
        if (audioManager == null) {
            logWarning("Audio is not available on this device")
        }

        val sdkInt = Build.VERSION.SDK_INT

        // The watcher is created and kept even without an audio manager, but it is registered only
        // when one exists.
        val recordingCallback = AudioRecordingWatcher(this).also { audioRecordingCallback = it }
        audioManager?.registerAudioRecordingCallback(recordingCallback, null)

        /**
         * For Android 12 (API 31) or later we are using
         * @see AudioManager.OnModeChangedListener
         * For older versions we are using the telephony listener
         * @see CallStateListener
         * for call state change updates
         */
        if (!ServiceProvider.provideConfiguration().isIgnoreReadPhoneStatePermission) {
            if (sdkInt >= Build.VERSION_CODES.S) {
                audioManager?.addOnModeChangedListener(
                    mainExecutor,
                    modeListenerLazy.value
                )
            } else {
                phoneStateListener = CallStateListener()
                telephonyManagerLazy.value?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            }
        }

        /**
         * Request audio focus and initialize [audioFocusController]
         */
        audioFocusController = AudioFocusListener(this, audioFocusListener).apply {
            // Inside apply, this is the AudioFocusListener, so this.audioManager and hasFocus are
            // the controller's own fields, not the service's; focus is requested only when that
            // manager exists and focus isn't held yet.
            val focusAudioManager = this.audioManager
            if (focusAudioManager != null && !hasFocus) {
                // If API Level version is 26 (Oreo 8.0) or higher build focus request object and request focus
                if (sdkInt >= Build.VERSION_CODES.O) {
                    val playbackAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                    // Transient focus for voice communication that may be granted later; the
                    // request is kept in focusRequest on the controller.
                    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this)
                        .build()
                    focusRequest = request

                    focusAudioManager.requestAudioFocus(request)
                    // Else Android version is below Oreo 8.0 (API 26) and request focus directly
                } else {
                    focusAudioManager.requestAudioFocus(
                        this,
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    )
                }
                // Sets MODE_IN_COMMUNICATION after the request, and hasFocus marks the controller
                // so that onDestroy releases focus.
                focusAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                hasFocus = true
            }
        }

        audioRouter = BluetoothRouter(this, audioRouteListener)

        audioMessagePlayer =
            AudibleMessagePlayer(
                this,
                ServiceProvider.provideUseCaseHandler(),
                ServiceProvider.provideGetAudibleMessages(this)
            )

        // The service is started with startForegroundService, so it must call startForeground
        // soon; the notification under 100011 is cancelled first and the connecting text is shown.
        callNotifier = CallNotificationManager(this).apply {
            cancelNotification(100011)
            startForegroundNotification(getString(R.string.ujet_incall_connecting))
        }

        mediaUploader = MediaUploader(
            ServiceProvider.provideApiManager(this),
            ServiceProvider.provideUploadRepository(this)
        ).apply {
            listener = mediaFilesListener
        }

        // Gives the non-null uploader that the controller's constructor takes.
        val uploader = mediaUploader ?: return

        // The controller registers its receiver now and unregisters it in onDestroy.
        smartActionController = SmartActionController(this,
            apiManager,
            uploader,
            null,
            LocalRepository.getInstance(this, ServiceProvider.provideConfiguration()))
            .apply { registerReceiver() }

        statusReporter = CustomDataSender(apiManager)

        // The manager gets callListener and starts polling; polling is switched off in onDestroy
        // and by onCallInterrupted.
        callManagerRef = CallManager2(
            ServiceProvider.provideApiManager(this),
            CallService(
                applicationContext,
                ServiceProvider.provideUjetContext(this),
                ServiceProvider.provideApiManager(this),
                ServiceProvider.provideChooseLanguage(this),
                ServiceProvider.provideUseCaseHandler(),
                LocalRepository.getInstance(this, ServiceProvider.provideConfiguration())
            )
        ).apply {
            listener = callListener
            polling = true
        }

        // The handler's receiver listens for local broadcasts with the
        // "co.lorbemex.broadcast.call.push" action and passes the events to transportListener.
        pushHandler = CallPushHandler().apply {
            listener = transportListener
            LocalBroadcastManager.getInstance(this@UjetCallService).registerReceiver(
                pushReceiver, IntentFilter("co.lorbemex.broadcast.call.push")
            )
        }

        // Mute and route are applied before any transport exists; connectCall applies mute again
        // to each new transport.
        onMuteChanged()

        onSpeakerChanged()

        // The call screen opens at once unless the configuration asks for the view to be minimized
        // automatically.
        if (!ServiceProvider.provideConfiguration().isAutoMinimizeCallView) {
            UjetCallActivity.launch(this)
        }

        // The first block runs on disconnect and the second on reconnect, and both forward the
        // change to the UI.
        networkMonitor = NetworkMonitor(
            {
                logWarning("Network disconnected")
                callUi?.onNetworkDisconnected()
            },
            {
                logDebug("Network reconnected")
                callUi?.onNetworkReconnected()
            }
        ).apply {
            register(this@UjetCallService)
        }
    }

    /**
     * Releases everything onCreate set up; the push receiver, smart action receiver and transport
     * go first, then the call manager, notifications, audio and stored preferences.
     */
    override fun onDestroy() {
        logDebug("Call service destroy")
        // Passing true also removes the foreground notification.
        stopForeground(true)
        networkMonitor?.unregister(this)

        networkMonitor = null

        // The receiver is unregistered before the listener is cleared, so no further push events
        // reach transportListener.
        pushHandler?.run {
            LocalBroadcastManager.getInstance(this@UjetCallService).unregisterReceiver(pushReceiver)
            listener = null
        }
        pushHandler = null

        smartActionController?.unregisterReceiver()
        smartActionController = null

        mediaUploader?.listener = null

        statusReporter = null

        callTransport?.disconnect()
        callTransport = null

        // The listener is detached before endCall, so nothing the manager reports while ending is
        // delivered to callListener.
        callManagerRef?.listener = null
        callManagerRef?.polling = false
        callManagerRef?.run {
            isReleased = true
            isRunning = false
            endCall(null, null)
        }

        callManagerRef = null

        // Cancels the notification under 100011; when foreground, it unregisters the notifier's
        // receiver, swallowing the exception thrown when it wasn't registered, cancels 100012 and
        // leaves the foreground.
        callNotifier?.let { notifier ->
            notifier.cancelNotification(100011)
            if (notifier.isForeground) {
                logDebug("Hide sticky call notification")
                try {
                    notifier.context.unregisterReceiver(notifier.receiver)
                } catch (e: IllegalArgumentException) {
                    // The receiver was not registered
                }
                val manager = notifier.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                manager?.cancel(100012)
                notifier.service.stopForeground(true)
                notifier.isForeground = false
            }
        }
        callNotifier = null

        audioMessagePlayer?.stopPlayback()
        audioMessagePlayer = null

        audioRouter?.release()
        audioRouter = null

        audioFocusController?.let { afc ->
            if (afc.audioManager != null && afc.hasFocus) {
                // Focus is released on a one-off single-thread executor; shutdown still lets the
                // task that was already submitted run, and then the thread ends.
                val audioThread = Executors.newSingleThreadExecutor()
                audioThread.execute(AudioFocusReleaser(afc))

                audioThread.shutdown()
            }
        }
        audioFocusController = null

        val sdkInt = Build.VERSION.SDK_INT

        audioManager?.apply {
            audioRecordingCallback?.let { unregisterAudioRecordingCallback(it) }
        }

        // Takes the same branch as onCreate, so only the listener that was added is removed; the
        // communication check is cancelled only on the older branch.
        if (!ServiceProvider.provideConfiguration().isIgnoreReadPhoneStatePermission) {
            if (sdkInt >= Build.VERSION_CODES.S) {
                audioManager?.removeOnModeChangedListener(
                    modeListenerLazy.value
                )
            } else {
                telephonyManagerLazy.value?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
                phoneStateListener = null
                communicationCheckJob?.cancel()
                communicationCheckJob = null
            }
        }

        audioManager = null
        callUi = null

        localRepository.call = null
        localRepository.preferredVoipProvider = null

        // Removes the stored menu id, voicemail reason and recording statuses from the internal
        // preferences, so that the next call does not inherit them.
        applicationContext?.let { context ->
            context.getSharedPreferences("co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE)
                .edit()
                .remove("menu_id")
                .remove("voice_mail_reason")
                .remove("recording_permission_status")
                .remove("recording_message_status")
                .apply()
        }

        BitmapMemoryCache.clear()

        SmartActionManager.resetState()

        super.onDestroy()
    }

    /**
     * Reads the stored recording permission status; a missing key and an empty stored value both
     * become "recording_permission_not_asked".
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val status = applicationContext.getSharedPreferences(
            "co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE
        ).getString(
            "recording_permission_status",
            "recording_permission_not_asked"
        )
        val permission = if (status.isNullOrEmpty()) "recording_permission_not_asked" else status

        val callId = intent.getIntExtra("call_id", 0)
        menuId = intent.getIntExtra("menu_id", 0)

        // A call id takes precedence: with call_id 55 and menu_id 3, call 55 is validated and no
        // call is created, although menuId is still set to 3.
        if (callId > 0) {
            callManagerRef?.validateCall(callId)
        } else if (menuId > 0) {
            voicemailReason = intent.getStringExtra("voicemail_reason")
            deflectedToVoicemail = intent.getBooleanExtra("deflected_to_voicemail", false)
            callManagerRef?.createCall(
                menuId,
                voicemailReason,
                permission
            )
        } else {
            logWarning("Invalid arguments: call id and menu id don't exists")
        }

        super.onStartCommand(intent, flags, startId)
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onTransportStateChanged(state: CallTransportState) {
        if (state == CallTransportState.Connected) {
            val call = callManagerRef?.call

            if (call != null) {
                // Waiting audio stops as soon as the transport connects.
                audioMessagePlayer?.stopPlayback()

                // For voicemail the connected flag is set and the call is applied directly, which
                // moves step 2 to step 3 without waiting for a poll; other calls are refreshed
                // from the server.
                if (call.isVoicemail) {
                    logInfo("Connected voip for voicemail %d", call.id)
                    voicemailConnected = true
                    applyRefreshedCall(call)
                } else {
                    callManagerRef?.refreshCurrentCall()
                    logInfo("Connected voip")
                }
            } else {
                logWarning("Call connected but current call is null")
            }
        } else if (state == CallTransportState.Disconnected) {
            val call = callManagerRef?.call

            if (call != null) {
                // A disconnect on the tracked voicemail call sets step 4, and applying the call
                // then takes the ended path.
                if (voicemailCallId == call.id) {
                    logInfo("Disconnected voip for voicemail %d", voicemailCallId)
                    voicemailState = 4
                    applyRefreshedCall(call)
                } else {
                    callManagerRef?.refreshCurrentCall()
                    logInfo("Disconnected voip")
                }
            } else {
                logInfo("Call disconnected but current call is null")
            }
        } else if (state == CallTransportState.Connecting) {
            if (callManagerRef?.call == null) {
                logWarning("Call connecting but current call is null")
            }
        } else if (state is CallTransportState.Error) {
            // Error states end the call as EndUserPhoneDenied, while Failed states below pick an
            // end reason from the preferred provider string.
            val errorMessageSuffix = getFailureMessage(state.failureReason)

            onCallError(errorMessageSuffix, CallEndReason.EndUserPhoneDenied)
        } else if (state is CallTransportState.Failed) {
            val errorMessageSuffix = getFailureMessage(state.failureReason)

            // Only the exact "voip_provider_nexmo" string gives VoipNexmoError; any other value,
            // including null, gives VoipTwilioError.
            onCallError(errorMessageSuffix, if (localRepository.preferredVoipProvider == "voip_provider_nexmo")
                CallEndReason.VoipNexmoError else
                    CallEndReason.VoipTwilioError)
        }
    }

    /**
     * Starts the VoIP leg for a call; the guard stops it from replacing a transport that is still
     * in any state other than Disconnected.
     */
    fun connectCall(call: Call2) {
        val existingTransport = callTransport
        if (existingTransport != null && existingTransport.state != CallTransportState.Disconnected) {
            logInfo("Can't connect call ${call.id} because existing transport state is ${callTransport?.state}")
            return
        }

        // When waiting audio is going to play, no transport is created in this pass.
        if (tryPlayAudibleMessages(call)) {
            return
        }

        // The first factory whose transportType equals this string decides; if no factory matches,
        // only an error is logged.
        val callTransportType = localRepository.preferredVoipProvider

        for (transportFactory in EntryPointFactory.provideEntryPoints(
            CallTransportFactory::class.java
        )) {
            if (transportFactory.transportType == callTransportType) {
                // Because && binds tighter than ||, this reads as "pending or transitioning (an
                // agent's call being answered), or voicemail while voicemailState is 2". A matching
                // factory with any other status creates no transport.
                if (call.callStatus?.isPending == true
                    || call.callStatus?.isTransitioning == true
                    || call.callStatus == CallStatus.Voicemail
                        && voicemailState == 2
                ) {
                    // The service is passed both as the context and as the CallTransportListener,
                    // and the token fetcher is bound to this call id.
                    val transport = transportFactory.createCallTransport(
                        this,
                        call.region,
                        call.id,
                        call.endUserId,
                        this,
                        CallTokenFetcher(apiManager, call.id),
                        UjetLogger
                    )

                    // Mute is set before connect, so the transport starts in the current mute
                    // state.
                    if (callState.muted) {
                        transport.mute()
                    } else {
                        transport.unMute()
                    }

                    transport.connect()

                    this.callTransport = transport
                }
                return
            }
        }
        logError(
            "No call transport factory found for provider type: ${localRepository.preferredVoipProvider}, call id: ${call.id}"
        )
    }

    /**
     * Returns false, letting the caller connect now, when the player says the call isn't pending,
     * when its message was already handled or when it is already playing for this call; otherwise
     * it starts an asynchronous message lookup and returns true, including when there is no player
     * at all.
     */
    private fun tryPlayAudibleMessages(call: Call2): Boolean {
        val player = audioMessagePlayer
        if (player != null && !player.isCallPending(call)) {
            return false
        }

        if (audioMessagePlayer?.handledMessages?.get(call.id, false) == true) {
            return false
        }

        if (audioMessagePlayer?.playingCallId == call.id) {
            return false
        }

        // With no menu id, a lookup of the selected menu id runs with the current token and
        // CachedMenuIdCallback takes its result; the params below use menuId as it is at this
        // point.
        if (menuId == 0) {
            ServiceProvider.provideUseCaseHandler()
                .executeWithCallback(
                    ServiceProvider.provideGetSelectedMenuId(applicationContext),
                    LookupUseCase.LookupQuery(ujetContext.token),
                    CachedMenuIdCallback(this)
                )
        }

        // On error audioUrl stays null and playAudibleMessage still runs with that null URL.
        var audioUrl: String? = null

        val params = AudibleMessagesUseCase.Params(menuId)
        val callback = object : UseCase.ResultCallback<AudibleMessagesUseCase.Result> {
            override fun onSuccess(result: AudibleMessagesUseCase.Result?) {
                audioUrl = result?.audibleMessages?.getWaiting()?.audioUrl

                playAudibleMessage(this@UjetCallService, call, audioUrl)
            }

            override fun onError() {
                logWarning("Couldn't get audible message data")

                playAudibleMessage(this@UjetCallService, call, audioUrl)
            }
        }

        ServiceProvider.provideUseCaseHandler()
            .executeWithCallback(
                AudibleMessagesUseCase(
                    ServiceProvider.provideUserSession(this),
                    ServiceProvider.provideNetworkStore(this)
                ),
                params,
                callback,
            )
        // True is returned even though playAudibleMessage may later skip playback on its own
        // checks.
        return true
    }

    /**
     * For a voicemail call only the transport is disconnected and the manager's endCall isn't
     * called; the cleaner callback runs only for the detail onEndCommunication sends. Both paths
     * stop cobrowse and reset the smart action state.
     */
    fun endCall(reason: CallEndReason, detail: String?) {
        logWarning(
            "Call ended. Reason: %s Detail: %s", reason.name, detail ?: "Unknown"
        )
        val call = callManagerRef?.call

        if (call != null && call.isVoicemail) {
            if (voicemailCallId < call.id) {
                voicemailCallId = call.id
            }

            callTransport?.disconnect()

            if (!TextUtils.isEmpty(detail) && detail == "SDK receives disconnect request") {
                UserDataCleaner.invokeCallback()
            }
        } else {
            callManagerRef?.endCall(reason, detail)
        }
        stopCobrowseSession()
        SmartActionManager.resetState()
    }

    /**
     * With no current call nothing happens, not even the UI error.
     */
    private fun onCallError(errorMessagePrefix: String, reason: CallEndReason) {
        val call = callManagerRef?.call

        if (call == null) {
            logInfo("Call failed but current call is null")
            return
        }

        logWarning("Call error: %s", errorMessagePrefix)

        callUi?.onCallError(errorMessagePrefix)
        endCall(reason, "Call connection error")
    }

    /**
     * Main path for every refreshed call: it maps the status to flags, then acts in a fixed order
     * of waiting audio, connect, connected bookkeeping and ending, and finally updates the
     * transfer state and reports to the UI.
     */
    private fun applyRefreshedCall(call: Call2) {
        // The participant list is replaced only when the call carries one; a null list keeps the
        // previous participants.
        call.participants?.let { agents ->
            agentRegistry.participants.clear()
            agentRegistry.participants.addAll(agents)
        }

        localRepository.rateRepository.saveCallRating(call)

        var shouldPlayAudible = false
        var shouldConnect = false
        var connected = false
        var ended = false

        when (call.callStatus) {
            // A queued call gets waiting audio only while it isn't rejoinable; rejoinable queued
            // calls are shown as escalating instead.
            CallStatus.Queued -> shouldPlayAudible = !call.isRejoinable

            CallStatus.Assigned -> shouldPlayAudible = true

            CallStatus.Connecting, CallStatus.VaAssigned, CallStatus.Switching -> shouldConnect = true

            // On connect the stored wait time and expected connect time are reset to 0, rating is
            // enabled and the smart action controller is told that communication has started.
            CallStatus.Connected, CallStatus.VaConnected -> {
                audioMessagePlayer?.stopPlayback()
                localRepository.callRepository.saveInt("call_wait_time", 0)
                localRepository.callRepository.saveExpectedConnectTime(0L)
                localRepository.rateRepository.enableCallRating(call)
                smartActionController?.onCommunicationStarted(call)
                connected = true
            }

            CallStatus.Failed -> {
                logWarning("Call status. Call failed with reason: %s", call.failReason ?: "Unknown")
                val endReason = CallEndReason.fromValue(call.failReason)
                // The error handler runs only for end reasons with codes from 41001 to 44003
                // inclusive; a fail reason that gives no CallEndReason skips it.
                if (endReason != null && endReason.code in 41001..44003) {
                    ServiceProvider.provideErrorHandler(this)
                        .handleError(UjetErrorCode.VOIP_CONNECTION_ERROR.errorCode)
                }
                ended = true
            }

            CallStatus.Finished, CallStatus.Recovered,
            CallStatus.VoicemailReceived, CallStatus.VoicemailRead -> ended = true

            CallStatus.Voicemail -> {
                // Voicemail trace: the first refresh at step 0 or 1 moves to step 2 and connects;
                // once the transport reports Connected the direct apply moves to step 3 and sends
                // custom data; a transport disconnect then sets step 4, which ends the call. At
                // step 3 a poll also ends the call if the transport is already Disconnected.
                when (voicemailState) {
                    0, 1 -> {
                        voicemailState = 2
                        shouldConnect = true
                    }

                    2 -> {
                        if (voicemailConnected) {
                            voicemailState = 3
                            statusReporter?.sendCustomData(call)
                            connected = true
                        } else {
                            shouldConnect = true
                        }
                    }

                    3 -> {
                        if (callTransport?.state == CallTransportState.Disconnected) {
                            voicemailState = 4
                            ended = true
                        }
                    }

                    4 -> ended = true
                }
            }

            else -> logInfo("Call status is ${call.callStatus}")
        }

        // Waiting audio is tried before connecting; connectCall runs the same check again and
        // returns early while audio is going to play.
        if (shouldPlayAudible) {
            tryPlayAudibleMessages(call)
        }

        if (shouldConnect) {
            connectCall(call)
        }

        if (connected) {
            // lastUpdate is written only while it is still 0, so it keeps the first connected time
            // of the call; elapsedRealtime isn't affected by changes to the wall clock.
            if (callState.lastUpdate == 0L) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                if (callState.lastUpdate == 0L) {
                    callState.lastUpdate = elapsedRealtime
                }
            }
            statusReporter?.sendCustomData(call)
        }

        if (ended) {
            audioMessagePlayer?.stopPlayback()
            // On end, playback stops and the transport disconnects; a voicemail call is also
            // reported as finished if it is still the manager's current call, and voicemailCallId
            // goes back to 0 so a later voicemail starts fresh.
            callTransport?.disconnect()

            if (call.isVoicemail) {
                callManagerRef?.let { manager ->
                    if (manager.call?.id == call.id) {
                        manager.onCallFinished(call, CallEndReason.fromValue(manager.call?.failReason), null)
                    }
                }
                voicemailCallId = 0
            }
        }

        // Example: after a transfer push for call 12, the next apply for call 12 sets transferred,
        // clears the stored id and marks the agent's "user-<id>" identity; an apply for any other
        // id leaves transferred false.
        transferred = transferredCallId == call.id
        if (transferred) {
            transferredCallId = 0
            call.agent?.let { agent ->
                agentRegistry.markIdentity("user-${agent.id}")
            }
        }

        // The escalating flag follows isRejoinable on every refresh.
        callState.escalating = call.isRejoinable
        dispatchCallStatus(call)
    }

    override fun onSessionActivation() {
        callUi?.onCallStateChanged()
    }

    override fun onCobrowseStop() {
        // Do nothing
    }

    override fun onRemoteControlRequested() {
        callUi?.onRemoteControlRequested()
    }

    /**
     * Rating is disabled first; the detail string is the one endCall looks for before running the
     * cleaner callback for voicemail calls.
     */
    override fun onEndCommunication() {
        localRepository.rateRepository.setRatePossible(false)

        endCall(CallEndReason.EndUserCanceled, "SDK receives disconnect request")
    }

    override fun onCloseSdk() {
        endCall(CallEndReason.EndUserCanceled, "SDK interrupted")
    }

    /**
     * Keeps the microphone, the transport and the UI in line with callState.muted; it is called
     * again after focus regain and headset changes.
     */
    fun onMuteChanged() {
        val mute = callState.muted
        logDebug("Mute: %s", mute)

        audioManager?.isMicrophoneMute = mute
        callTransport?.run { if (mute) mute() else unMute() }
        callUi?.onMuteChanged(mute)
    }

    fun onSpeakerChanged() {
        // The connected flag of callState is used as the speakerphone choice.
        val speaker = callState.connected
        logDebug("Speaker: %s", speaker)

        if (speaker) {
            audioRouter?.routeToSpeakerphone()
        } else {
            // With a headset connected the audio goes to it, and to the phone only when the
            // Bluetooth route cannot be made.
            if (audioRouter?.isHeadsetConnected == true) {
                if (audioRouter?.routeToBluetooth() == false) {
                    audioRouter?.routeToPhone()
                }
            } else {
                audioRouter?.routeToPhone()
            }
        }
        callUi?.onSpeakerChanged(speaker)
    }

    /**
     * Every 5 seconds it checks for MODE_IN_CALL; if found the call is ended as interrupted,
     * otherwise a new check is scheduled, so the loop runs until an interruption or until the
     * latest job is cancelled.
     */
    fun scheduleCommunicationCheck() {
        communicationCheckJob = AppScope.scope.launch(
            CoroutineErrorHandler(CoroutineExceptionHandler)
        ) {
            delay(5000)

            if (isAudioInCommunicationMode(this@UjetCallService)) {
                onCallInterrupted(this@UjetCallService)
            } else {
                scheduleCommunicationCheck()
            }
        }
    }

    /**
     * OFFHOOK means a telephony call is active on the device, and it ends this call as
     * interrupted.
     */
    private inner class CallStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                onCallInterrupted(this@UjetCallService)
            }
        }
    }

    /**
     * Maps three failure reasons to their strings; any other reason, including null, gets the
     * unknown-error string.
     */
    fun getFailureMessage(reason: FailureReason?): String {
        val message: String

        when (reason) {
            FailureReason.GENERIC_FAILURE -> message = getString(R.string.ujet_error_call_twilio)
            FailureReason.CONNECTION_FAILURE -> message = getString(R.string.ujet_error_call_connection)
            FailureReason.TRANSPORT_FAILURE -> message = getString(R.string.ujet_error_insufficient_data_connectivity)
            else -> message = getString(R.string.ujet_error_call_unknown)
        }

        return message
    }

    override fun onSessionCodeReceived(sessionCode: String, deviceId: String) {}

    /**
     * Reports the status of a refreshed call to the UI; with no UI nothing is sent, not even a
     * transfer.
     */
    private fun dispatchCallStatus(call: Call2) {
        if (callUi == null) {
            return
        }
        when (call.callStatus) {
            CallStatus.Queued -> {
                if (call.isRejoinable) {
                    callUi?.onCallEscalating(call)
                    logVerbose("Call is queued (escalating)")
                } else {
                    callUi?.onCallQueued(call)
                    logVerbose("Call is queued")
                }
            }

            CallStatus.Assigned -> {
                callUi?.onCallAssigned(call)
                logVerbose("Call is assigned")
            }

            CallStatus.Connecting, CallStatus.VaAssigned -> {
                callUi?.onCallConnecting(call)
                logVerbose("Call is connecting")
            }
            CallStatus.Switching -> {
                callUi?.onCallSwitching(call)
                logVerbose("Call is switching")
            }
            CallStatus.Connected, CallStatus.VaConnected -> {
                val agent = agentRegistry.agentForCall(call)

                // A rejoinable call is escalating only while no agent is on it.
                if (call.isRejoinable && agent == null) {
                    callUi?.onCallEscalating(call)
                    logVerbose("Call is connected (escalating)")
                } else if (agent != null) {
                    callUi?.onCallConnected(call, agent)
                    logVerbose("Call is connected")
                }
            }

            CallStatus.Failed -> {
                callUi?.onCallFailed(call)
                logVerbose("Call failed. Reason: %s", call.failReason ?: "Unknown")
            }

            CallStatus.Finished -> {
                callUi?.onCallFinished(call)
                logVerbose("Call is finished")
            }

            CallStatus.Recovered -> {
                callUi?.onCallRecovered(call)
                logVerbose("Call is recovered")
            }

            // Voicemail steps 0 and 1 send no callback, and only steps 2 to 4 are shown.
            CallStatus.Voicemail -> {
                when (voicemailState) {
                    2 -> {
                        callUi?.onVoicemailConnecting(call)
                        logVerbose("Voicemail is connecting")
                    }

                    3 -> {
                        callUi?.onVoicemailRecording(call)
                        logVerbose("Voicemail is recording")
                    }

                    4 -> {
                        callUi?.onVoicemailRecorded(call)
                        logVerbose("Voicemail is recorded")
                    }
                }
            }
            CallStatus.VoicemailReceived, CallStatus.VoicemailRead -> {
                callUi?.onVoicemailRecorded(call)
                logVerbose("Voicemail is recorded")
            }
            else -> logInfo("Call status is ${call.callStatus}")
        }

        // A transfer is reported after the status callback, and only when the registry finds an
        // agent for the call.
        if (transferred) {
            val agent = agentRegistry.agentForCall(call)

            if (agent != null) {
                callUi?.onCallTransferred(call, agent)
                logVerbose("Call is transferred")
            }
        }
    }

    companion object {
        /**
         * The intent carries no call id, so onStartCommand creates a call when menuId is above 0;
         * starting in the foreground obliges the service to call startForeground, which onCreate
         * does.
         */
        fun start(context: Context, menuId: Int, voicemailReason: String?, deflectedToVoicemail: Boolean) {
            val intent = Intent(context, UjetCallService::class.java).apply {
                putExtra("menu_id", menuId)
                putExtra("voicemail_reason", voicemailReason)
                putExtra("deflected_to_voicemail", deflectedToVoicemail)
            }
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * True only for MODE_IN_CALL, not for the MODE_IN_COMMUNICATION that onCreate sets; a
         * missing audio manager gives false.
         */
        private fun isAudioInCommunicationMode(service: UjetCallService): Boolean {
            return service.audioManager?.mode == AudioManager.MODE_IN_CALL
        }

        /**
         * Both variants carry the same menu and entity data, call id, end-user identifier and
         * duration; only the ended event fills in the agent display name and endedBy, which the
         * other passes as null.
         */
        fun buildSessionEvent(service: UjetCallService, type: UjetEventType, call: Call2, duration: String?, endedBy: String?): ChatConfig {
            val path = "call"
            return if (type == UjetEventType.SessionEnded) {
                ChatConfig(
                    EventData(
                        call.menuId.toString(),
                        call.entityName,
                        call.entityNamePlural,
                        null
                    ),
                    path,
                    call.id.toString(),
                    call.endUser?.identifier,
                    0,
                    0,
                    call.agent?.displayName,
                    endedBy,
                    duration,
                    service.ujetContext.preferredChannel
                )
            } else {
                ChatConfig(
                    EventData(
                        call.menuId.toString(),
                        call.entityName,
                        call.entityNamePlural,
                        null
                    ),
                    path,
                    call.id.toString(),
                    call.endUser?.identifier,
                    0,
                    0,
                    null,
                    null,
                    duration,
                    service.ujetContext.preferredChannel
                )
            }
        }

        /**
         * The activity is started only when the call has a non-empty plural entity name and a menu
         * id above 0, after polling stops and rating data is cleared; endCall runs in every case.
         */
        @JvmStatic
        fun onCallInterrupted(service: UjetCallService) {
            logDebug("Call ended: VoiP call is interrupted")

            val entityName = service.callManagerRef?.call?.entityNamePlural ?: ""
            val menuId = service.callManagerRef?.call?.menuId ?: 0
            if (entityName.isNotEmpty() && menuId > 0) {
                service.callManagerRef?.polling = false
                service.localRepository.rateRepository.clearRatingData()

                val intent = Intent(service, UjetCallActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    putExtra("ujet_message_extra", entityName)
                    putExtra("ujet_menu_id", menuId)
                }
                service.startActivity(intent)
            }

            service.endCall(CallEndReason.EndUserCanceled, "Call interrupted")
        }

        /**
         * Starts waiting audio only if the call is still pending, isn't already playing or handled
         * and isn't older than the call now playing: with playingCallId 12, call 9 is skipped and
         * call 15 goes ahead, while a playingCallId of 0 lets any call through.
         */
        fun playAudibleMessage(service: UjetCallService, call: Call2, audioUrl: String?) {
            val player = service.audioMessagePlayer ?: return

            val pendingAction = StartPendingCallAction(service)

            if (!player.isCallPending(call)) {
                return
            }

            if (call.id == player.playingCallId) {
                return
            }

            if (player.handledMessages.get(call.id, false)) {
                return
            }

            val callId = call.id
            val playingCallId = player.playingCallId
            if (playingCallId != 0 && callId < playingCallId) {
                logVerbose("Skipped playing audible messages for call %d", callId)
                return
            }

            player.playingCallId = callId

            // The pending call action is attached as the handler run when playback finishes.
            player.onPlaybackFinished = pendingAction

            val currentPlayer = player.state
            // A message that is still playing is stopped and released, and its completion callback
            // is cleared so the stopped playback triggers nothing.
            val playing = currentPlayer.player.player?.isPlaying == true
            if (playing) {
                val audioPlayer = currentPlayer.player
                val mediaPlayer = audioPlayer.player
                if (mediaPlayer != null) {
                    mediaPlayer.stop()
                    mediaPlayer.release()
                    audioPlayer.player = null
                }
                audioPlayer.completionCallback = null
            }

            // Phase is set to 1 and then checked on the same state object read again, so the intro
            // starts with autoAdvance taken from the call's recording permission and the new URL
            // queued.
            currentPlayer.phase = 1

            val messagePlayer = player.state
            val recordingPermitted = call.isRecordingPermitted
            val listener = CommunicationResult(player, callId)

            if (messagePlayer.phase == 1) {
                messagePlayer.apply {
                    autoAdvance = recordingPermitted
                    pendingAudioId = audioUrl
                    this.listener = listener
                    phase = 2
                    playIntro()
                }
            }
        }
    }
}
