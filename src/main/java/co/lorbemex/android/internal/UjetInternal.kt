/*
 * Holds the SDK's process-wide state and entry calls. init checks that the Application implements
 * UjetRequestListener, configures modules, loads settings, sets up logging, registers activity
 * lifecycle tracking, optionally installs a crash handler, prepares SmartActionManager and only
 * then marks the SDK initialized. Most later calls go through checkInitialized, which returns the
 * Application held by the request listener wrapper or throws. The lifecycle callbacks keep a list
 * of live activity classes, a count of SDK activities that drives the foreground flag, and a weak
 * reference to the last resumed host activity. status is derived from which communication service
 * is running.
 */
package co.lorbemex.android.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.lorbemex.android.CommunicationService
import co.lorbemex.android.CrashHandler
import co.lorbemex.android.InternalException
import co.lorbemex.android.R
import co.lorbemex.android.RequestListenerWrapper
import co.lorbemex.android.ServiceChecker
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SmartActionManager
import co.lorbemex.android.SmartActionsFactory
import co.lorbemex.android.UjetConfig
import co.lorbemex.android.UjetCustomData
import co.lorbemex.android.UjetErrorCallback
import co.lorbemex.android.UjetErrorListener
import co.lorbemex.android.UjetEventListener
import co.lorbemex.android.UjetLog
import co.lorbemex.android.UjetLogPrinter
import co.lorbemex.android.UjetOption
import co.lorbemex.android.UjetRequestListener
import co.lorbemex.android.UjetResponseCallback
import co.lorbemex.android.UjetStartOptions
import co.lorbemex.android.UjetStatus
import co.lorbemex.android.UploadRepository
import co.lorbemex.android.UserDataCleaner
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.inappivr.incall.UjetInAppIvrActivity
import co.lorbemex.android.app.call.incall.UjetCallActivity
import co.lorbemex.android.app.chat.UjetChatActivity
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.ConfigurationParameters
import co.lorbemex.android.modulemanager.ModuleManager
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.service.UjetInAppIvrCallService
import java.io.File
import java.lang.ref.WeakReference

internal object UjetInternal {
    /**
     * Stores classes, not instances, with one entry per created activity; a class stays listed
     * while any of its instances remains undestroyed.
     */
    private val activityList = ArrayList<Class<out Activity>>()

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        // Number of SDK activities currently alive
        var activityCount = 0
        // An activity counts as belonging to the SDK when its package name starts with the SDK
        // prefix; host activities are still added to activityList below.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activity.javaClass.`package`?.let {
                if (it.name.startsWith("co.lorbemex.android.")) {
                    activityCount++
                    ServiceProvider.provideAppState().isInForeground = true
                }
            }
            activityList.add(activity.javaClass)
        }

        // Host activities only clear the stored reference; SDK activities adjust the count used
        // for the foreground flag.
        override fun onActivityDestroyed(activity: Activity) {
            activity.javaClass.`package`?.let {
                // Destroying a host activity drops the stored reference only when it points at
                // that activity.
                if (!it.name.startsWith("co.lorbemex.android.") && lastActivityReference?.get() === activity) {
                    lastActivityReference?.clear()
                    lastActivityReference = null
                }

                if (it.name.startsWith("co.lorbemex.android.")) {
                    // The foreground flag is set false only when the count drops to zero; with two
                    // SDK activities open, closing one leaves it true.
                    activityCount--
                    if (activityCount == 0) {
                        ServiceProvider.provideAppState().isInForeground = false
                    }
                }
            }
            // ArrayList.remove drops only the first equal entry, so two instances of one class
            // leave one entry after one is destroyed.
            activityList.remove(activity.javaClass)
        }

        override fun onActivityPaused(activity: Activity) {
            // Nothing to do on activity paused
        }

        // Only non-SDK activities are recorded, so lastActivity points at the host app's most
        // recently resumed screen, held weakly so it can still be garbage collected.
        override fun onActivityResumed(activity: Activity) {
            activity.javaClass.`package`?.let {
                if (!it.name.startsWith("co.lorbemex.android.")) {
                    lastActivityReference = WeakReference(activity)
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // Nothing to do on activity save instance state
        }

        override fun onActivityStarted(activity: Activity) {
            // Nothing to do on activity started
        }

        override fun onActivityStopped(activity: Activity) {
            // Nothing to do on activity stopped
        }
    }

    private var lastActivityReference: WeakReference<Activity>? = null

    @JvmStatic
    val lastActivity: Activity?
        get() = lastActivityReference?.get()

    /**
     * Held weakly; getCurrentUploadRepository falls back to a fresh media repository once this is
     * cleared or collected.
     */
    private var communicationServiceReference: WeakReference<CommunicationService>? = null

    /**
     * Set true only on the last step of init, so a failure partway through init leaves the SDK
     * reported as uninitialized.
     */
    private var isInitialized = false
    private var ujetRequestListener: RequestListenerWrapper? = null

    private var ujetErrorCallback: UjetErrorCallback? = null
    private var ujetErrorListener: UjetErrorListener? = null
    private var ujetEventListener: UjetEventListener? = null

    @JvmStatic
    @Deprecated("")
    fun getUjetErrorCallback(): UjetErrorCallback? = ujetErrorCallback

    @JvmStatic
    @Deprecated("")
    fun setUjetErrorCallback(callback: UjetErrorCallback?) {
        ujetErrorCallback = callback
    }

    @JvmStatic
    fun getUjetErrorListener(): UjetErrorListener? = ujetErrorListener

    @JvmStatic
    fun setUjetErrorListener(listener: UjetErrorListener?) {
        ujetErrorListener = listener
    }

    @JvmStatic
    fun getUjetEventListener(): UjetEventListener? = ujetEventListener

    @JvmStatic
    fun setUjetEventListener(listener: UjetEventListener?) {
        ujetEventListener = listener
    }

    @JvmStatic
    @Synchronized
    private fun checkInitialized(): Application {
        // Returns the Application only when init finished and the wrapper's weak reference is
        // still alive; calling any guarded method before init ends in the InternalException.
        val listener = if (isInitialized) ujetRequestListener else null
        return listener?.applicationReference?.get()
            ?: throw InternalException("UJET has not been initialized. Make sure to initialize UJET SDK in Application.onCreate")
    }

    @JvmStatic
    fun clearUserData() {
        val applicationContext = checkInitialized().applicationContext
        UserDataCleaner.clearUserData(applicationContext)
    }

    /**
     * The callback is stored on UserDataCleaner in every case, but the end-communication broadcast
     * is sent only when a chat, call or in-app IVR service is running.
     */
    @JvmStatic
    fun disconnect(callback: UjetResponseCallback) {
        val applicationContext = checkInitialized().applicationContext

        UjetLog.logVerbose("End communication request received")

        UserDataCleaner.callback = callback

        if (status != UjetStatus.None) {
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                Intent("co.lorbemex.broadcast.end_communication")
            )
        }
    }

    private fun getCommunicationService(): CommunicationService? {
        return communicationServiceReference?.get()
    }

    /**
     * Prefers the running communication service's repository so uploads share its state; otherwise
     * a new media repository is built from the context.
     */
    @JvmStatic
    fun getCurrentUploadRepository(context: Context): UploadRepository {
        val communicationService = getCommunicationService()
            ?: return ServiceProvider.provideMediaRepository(context)
        return communicationService.uploadRepository
    }

    @JvmStatic
    @get:Synchronized
    val status: UjetStatus
        get() {
            val context = checkInitialized()
            // Checks run in order, so if both the chat and call services were running the result
            // would be InChat.
            return when {
                ServiceChecker.isServiceRunning(context, UjetChatService::class.java) -> UjetStatus.InChat
                ServiceChecker.isServiceRunning(context, UjetCallService::class.java) -> UjetStatus.InVoiceCall
                ServiceChecker.isServiceRunning(context, UjetInAppIvrCallService::class.java) -> UjetStatus.InPstnCall
                else -> UjetStatus.None
            }
        }

    @JvmStatic
    fun getUjetRequestListener(): UjetRequestListener? {
        return ujetRequestListener
    }

    @JvmStatic
    @Synchronized
    fun init(application: Application, ujetOption: UjetOption): Boolean {
        // Rejected before anything else is configured, which is what later lets checkInitialized
        // treat the stored Application as the listener.
        if (application !is UjetRequestListener) {
            throw InternalException("Please implement UjetRequestListener in your Application class")
        }

        // The cobrowse key, when given, is passed to ModuleManager under the parameter's enum name
        // before the rest of the configuration is loaded.
        val configuration = HashMap<String, Any>()
        ujetOption.cobrowseLicenseKey?.let {
            configuration[ConfigurationParameters.COBROWSE_API_KEY.name] = it
        }
        ModuleManager.configure(configuration)

        ujetRequestListener = RequestListenerWrapper(application)

        val configuration2 = UjetConfig.loadConfiguration(application, ujetOption)

        val logLevel = configuration2.logLevel
        val printer = UjetLogPrinter()
        UjetLog.printer = printer
        UjetLog.logLevel = logLevel.toInt()
        printer.configureTag()

        // Outgoing-call preferences are wiped on every init, so no pending outgoing-call state
        // survives a fresh start.
        application.applicationContext
            .getSharedPreferences("co.lorbemex.android.outgoing_call", Context.MODE_PRIVATE)
            .edit().clear().apply()

        // Unregistering first keeps a repeated init from registering the same callbacks twice; the
        // activity list is also emptied.
        activityList.clear()
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        UjetLog.logInfo("Succeed to initialize UJET")

        // An existing CrashHandler is left in place so repeated init calls do not wrap one
        // CrashHandler inside another; otherwise the current handler is wrapped.
        if (configuration2.isUncaughtExceptionHandlerEnabled) {
            val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            if (currentHandler is CrashHandler)
                UjetLog.logDebug("UncaughtExceptionHandler is already installed")
            else
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(application, currentHandler))
        }
        // mkdir creates only the final directory level, relying on the application cache directory
        // already existing.
        val smartActionCacheDir = File(application.cacheDir, "smartActionsCache")
        with(SmartActionManager) {
            smartActionsFactory = SmartActionsFactory
            uploadRepository = ServiceProvider.provideMediaRepository(application)
            localRepository = LocalRepository.getInstance(application, ServiceProvider.provideConfiguration())
            cacheDirectory = smartActionCacheDir
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdir()
            }
        }

        val cobrowseLicenseKey = ujetOption.cobrowseLicenseKey

        // This throws after logging, lifecycle tracking and SmartActionManager are already set up,
        // but before isInitialized is set, so later guarded calls still fail.
        if (cobrowseLicenseKey != null && !Cobrowse.isEnabled) {
            throw IllegalArgumentException("Cobrowse.io license key was set but the Cobrowse feature could not be loaded. Make sure the 'co.lorbemex.android:ujet-cobrowse-android' dependency is included")
        } else if (cobrowseLicenseKey == null && Cobrowse.isEnabled) {
            UjetLog.logWarning("Cobrowse library is present but license key not set. Did you forget to call UjetOption.Builder.setCobrowseLicenseKey(..)?")
        }

        isInitialized = true

        return isInitialized
    }

    /**
     * Matches exact classes from the list, not subclasses; with no arguments it returns false.
     */
    @JvmStatic
    @SafeVarargs
    fun isAnyActivityRunning(vararg activityClasses: Class<out Activity>): Boolean {
        val activityList = this.activityList
        for (activityClass in activityClasses) {
            if (activityList.contains(activityClass)) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    val isAnyCommunicationActivityRunning: Boolean
        get() = isAnyActivityRunning(
            UjetChatActivity::class.java, UjetCallActivity::class.java, UjetInAppIvrActivity::class.java
        )

    @JvmStatic
    fun setCommunicationService(communicationService: CommunicationService?) {
        // Passing null clears the reference, after which uploads fall back to the media
        // repository.
        communicationServiceReference = communicationService?.let { WeakReference(it) }
    }

    /**
     * Reloads settings and rebuilds the logger like init, but leaves lifecycle callbacks,
     * SmartActionManager and cobrowse checks untouched.
     */
    @JvmStatic
    @Synchronized
    fun setOptions(ujetOption: UjetOption) {
        val application = checkInitialized()

        val configuration = UjetConfig.loadConfiguration(application, ujetOption)

        val logLevel = configuration.logLevel
        val printer = UjetLogPrinter()
        UjetLog.printer = printer
        UjetLog.logLevel = logLevel.toInt()
        printer.configureTag()

        if (configuration.isUncaughtExceptionHandlerEnabled) {
            val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            if (currentHandler is CrashHandler) {
                UjetLog.logDebug("UncaughtExceptionHandler is already installed")
            } else {
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(application, currentHandler))
            }
        } else {
            // Uninstalling restores the handler the CrashHandler wrapped, and only when a
            // CrashHandler is the current default; a handler set on top of it later is left alone.
            val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
            if (crashHandler is CrashHandler) {
                UjetLog.logDebug("Uninstalling UjetUncaughtExceptionHandler")
                Thread.setDefaultUncaughtExceptionHandler(crashHandler.defaultHandler)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun start(ujetOptions: UjetStartOptions) {
        val context = checkInitialized()
        // init already rejects applications that do not implement UjetRequestListener, so this
        // repeats that check and shows a toast instead of throwing.
        if (context !is UjetRequestListener) {
            Toast.makeText(
                context,
                R.string.ujet_error_ujet_sign_payload_listener_not_implemented_android, Toast.LENGTH_LONG
            ).show()
            return
        }

        val ujetContext = ServiceProvider.provideUjetContext(context.applicationContext)
        // Option fields are stored under different context names: menuKey as token, ivrPhoneNumber
        // as sessionId and ticketId as userId.
        ujetContext.token = ujetOptions.menuKey
        ujetContext.sessionId = ujetOptions.ivrPhoneNumber
        ujetContext.userId = ujetOptions.ticketId
        ujetContext.customData = ujetOptions.unsignedCustomData
        ujetContext.setSkipSplash(ujetOptions.isSkipSplash)
        ujetContext.preferredChannel = ujetOptions.preferredChannel

        UjetActivity.startInIvrMode(context, ujetOptions.isIvrMode)
    }

    /**
     * Opens the SDK screen in non-IVR mode without changing any value in the UJET context.
     */
    @JvmStatic
    @Synchronized
    fun startUjetActivity() {
        val context = checkInitialized()
        UjetActivity.startInIvrMode(context, false)
    }

    /**
     * Unlike the UjetStartOptions overload, this does not assign userId or preferredChannel on the
     * context; phoneNumber is stored as sessionId and menuKey as token.
     */
    @JvmStatic
    @Synchronized
    fun start(
        menuKey: String?, customData: UjetCustomData?,
        phoneNumber: String?, isIvrMode: Boolean, isSkipSplash: Boolean
    ) {
        val context = checkInitialized()
        if (context !is UjetRequestListener) {
            Toast.makeText(
                context,
                R.string.ujet_error_ujet_sign_payload_listener_not_implemented_android, Toast.LENGTH_LONG
            ).show()
            return
        }

        val ujetContext = ServiceProvider.provideUjetContext(context.applicationContext)
        ujetContext.sessionId = phoneNumber
        ujetContext.token = menuKey
        ujetContext.customData = customData
        ujetContext.setSkipSplash(isSkipSplash)

        UjetActivity.startInIvrMode(context, isIvrMode)
    }
}
