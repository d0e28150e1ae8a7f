/*
 * Abstract Android service that the SDK binds to while a communication is active. onCreate fills
 * the lateinit dependencies, records the starting locale and registers a local receiver that turns
 * close-SDK and end-communication broadcasts into abstract hooks. startCobrowseSession opens a
 * Cobrowse session and, once a session code arrives, posts it to the backend. onDestroy undoes
 * this: it unregisters the receiver, cancels the timer, clears uploads, deletes the SDK's photo
 * and video files and restores the locale. Subclasses supply the listener and the hooks.
 */
package co.lorbemex.android

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Timer
import java.util.UUID

abstract class CommunicationService : Service() {

    /**
     * These four are assigned only in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ujetContext: SessionStore
    lateinit var localRepository: LocalRepository
    lateinit var apiManager: UjetApi
    lateinit var uploadRepository: UploadRepository

    /**
     * Cancelled and nulled in onDestroy so a pending task cannot outlive the service.
     */
    var sessionTimer: Timer? = null
    /**
     * Captured in onCreate before the network store listener can switch locales, and reapplied in
     * onDestroy.
     */
    lateinit var originLocale: Locale

    /**
     * Registered in onCreate and unregistered first thing in onDestroy.
     */
    val sessionReceiver = SessionActionReceiver()

    abstract val sessionStateListener: Cobrowse.SessionStateListener

    abstract fun onSessionActivation()

    abstract fun onSessionCodeReceived(sessionCode: String, deviceId: String)

    /** This function is called when a cobrowse session is being stopped. */
    abstract fun onCobrowseStop()

    abstract fun onRemoteControlRequested()

    abstract fun onEndCommunication()

    abstract fun onCloseSdk()

    /**
     * Unlike endCobrowseSession, this stops the session without calling onCobrowseStop.
     */
    fun stopCobrowseSession() {
        Cobrowse.stopSession(StopErrorLogger)
    }

    final override fun onBind(intent: Intent): IBinder = LocalBinder(this)

    override fun onCreate() {
        super.onCreate()

        apiManager = Injector.provideApiClient(this)
        ujetContext = Injector.provideUjetContext(this)
        localRepository = LocalRepository.getInstance(this, Injector.provideConfiguration())
        // make sure the shared repository instance exists
        var sharedRepository = SharedRepo.instance?.get()
        if (sharedRepository == null) {
            sharedRepository = SharedRepo(this)
            SharedRepo.instance = WeakReference(sharedRepository)
        }
        uploadRepository = Injector.provideMediaRepository(this)

        originLocale = LocaleProvider.getCurrentLocale(this)

        // Each code the network store reports switches this service's locale.
        Injector.provideNetworkStore(this).setListener { code -> LocaleProvider.setLocale(this@CommunicationService, code) }

        // Cleared again in onDestroy.
        UjetInternal.setCommunicationService(this)

        val filter = IntentFilter().apply {
            addAction("co.lorbemex.broadcast.close_sdk")
            addAction("co.lorbemex.broadcast.end_communication")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, filter)
    }

    override fun onDestroy() {
        // Unregistering before teardown keeps onCloseSdk and onEndCommunication from running on a
        // half-destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver)

        sessionTimer?.cancel()
        sessionTimer = null

        uploadRepository.clearAll()

        UjetInternal.setCommunicationService(null)

        // delete photo files
        val photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // getExternalFilesDir returns null when external storage is unavailable, and cleanup is
        // then skipped.
        if (photoDir?.exists() == true && photoDir.isDirectory) {
            val files = photoDir.listFiles()
            for (file in files) {
                // Only files with the SDK prefix are removed. A failed delete is only logged.
                if (file.name.startsWith("ujet_photo_")) {
                    if (file.delete()) {
                        Logger2.logDebug("%s was deleted", file.name)
                    } else {
                        Logger2.logDebug("File to delete %s", file.name)
                    }
                }
            }
        }
        // delete video files
        val videoDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        if (videoDir?.exists() == true && videoDir.isDirectory) {
            val files = videoDir.listFiles()
            for (file in files) {
                if (file.name.startsWith("ujet_video_")) {
                    if (file.delete()) {
                        Logger2.logDebug("%s was deleted", file.name)
                    } else {
                        Logger2.logDebug("File to delete %s", file.name)
                    }
                }
            }
        }

        LocaleProvider.setLocale(this, originLocale)

        super.onDestroy()
    }

    final override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * Maps the two registered actions to their hooks. A null or any other action is ignored.
     */
    inner class SessionActionReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return

            when (action) {
                "co.lorbemex.broadcast.close_sdk" -> onCloseSdk()
                "co.lorbemex.broadcast.end_communication" -> onEndCommunication()
            }
        }
    }

    /**
     * Session params key the communication by entity name, e.g. entityName "chat" and id 42 give
     * "chatId" to "chat_42".
     */
    fun startCobrowseSession(communication: InitConfig, sessionInitiatedBy: String) {
        val deviceId = Injector.provideAuthenticator(this).uuid
        // Generate a new nonce and add it to the session params
        val nonce = UUID.randomUUID().toString()
        val params = mapOf(
                "deviceId" to deviceId,
                "${communication.entityName}Id" to "${communication.entityName}_${communication.id}",
                "nonce" to nonce)
        // Judging by their log text, the four lambdas handle activation, a remote-control request,
        // the new session code and a failure, in that order.
        Cobrowse.createSession(
                application, params, sessionStateListener,

                { Logger2.logInfo("Cobrowse session activation request for ${describeCommunication(this, communication)}"); onSessionActivation() },
                { Logger2.logInfo("Cobrowse session remote control request  for ${describeCommunication(this, communication)}"); onRemoteControlRequested() },

                { sessionCode ->
                    Logger2.logInfo("Cobrowse session created for ${describeCommunication(this, communication)}")

                    // The subclass gets the code before the backend request is started.
                    onSessionCodeReceived(sessionCode, deviceId)
                    val api = apiManager
                    val communicationType = communication.communicationType
                    val communicationId = communication.id
                    val createRequest = CobrowseCreateRequest(sessionInitiatedBy, sessionCode, nonce)
                    val callback = CobrowseSessionCallback(this, communication)
                    // Posts to "{communicationType}/{communicationId}/cobrowse", for example
                    // "chat/42/cobrowse" for type "chat" and id 42.
                    val request = HttpRequest.Builder(api.baseUrl, "{communicationType}/{communicationId}/cobrowse", HttpMethod.Post)
                            .pathParam("communicationType", communicationType)
                            .pathParam("communicationId", communicationId)
                            .body(api.serializer.serialize(createRequest))
                            .build()
                    api.apiRunner.execute(request, String::class.java, callback)
                },

                { e ->
                    Logger2.logWarning(e, "Failed to start a cobrowse session for ${describeCommunication(this, communication)}: ${e.message}")
                    // A failed start goes through endCobrowseSession, so the subclass hook runs
                    // before the stop call.
                    endCobrowseSession(this)
                }
        )
    }

    companion object {
        /**
         * One shared callback for both stop paths. A null error logs "null" as its message.
         */
        object StopErrorLogger : ((Error?) -> Unit) {
            override fun invoke(e: Error?) {
                Logger2.logInfo("Cobrowse session stopped by the user (stop error: ${e?.message})")
            }
        }

        /**
         * The hook runs before Cobrowse is told to stop.
         */
        fun endCobrowseSession(service: CommunicationService) {
            service.onCobrowseStop()
            Cobrowse.stopSession(StopErrorLogger)
        }

        fun describeCommunication(service: CommunicationService, communication: InitConfig) = "${communication.entityName} ${communication.id}"
    }
}
