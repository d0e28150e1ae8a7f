/*
 * Hosts the React Native app in one Android activity and feeds native events into it. onCreate
 * installs a splash screen that holds drawing until the React root has content. It then injects
 * dependencies, registers with GeneralModule and starts two lifecycle-bound coroutines that pass
 * AuthClient results back in as intents. An incoming intent takes one of two paths: a launcher
 * intent carrying a push id becomes an Expo notification response, and any other intent goes to
 * AuthClient and React. The activity also routes permission results, drops saved state while
 * react-native-screens fragments are present, and exits on a second Back press within two seconds.
 */
package com.main.mirobex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.PermissionListener
import com.google.firebase.messaging.RemoteMessage
import com.main.mirobex.data.source.manager.MiroBexFirebaseMessagingService
import com.swmansion.rnscreens.ScreenFragment
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.notifications.notifications.model.NotificationAction
import expo.modules.notifications.service.NotificationsService
import analytics.ErrorReporter
import kotlinx.coroutines.launch
import app.logging.LogDestination
import app.logging2.Logger2
import app.nativebridge.GeneralModule
import app.nativebridge.NovusListener
import ow.DelayedJobScheduler
import app.di.AppComponent2
import app.di.AppComponentFactory
import app.di.MainActivitySubcomponent
import app.di.ReactActivityHost
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import memory.MemoryUsageReader
import analytics.lifecycle.LowMemoryEvent
import analytics.lifecycle.RestoreFromBackgroundEvent
import analytics.lifecycle.SessionTracker
import app.payment.auth.AuthClient
import app.payment.auth.AuthResult

/**
 * The lateinit fields below are filled only by reactHostDelegate's inject call in onCreate, so
 * every use of them depends on that call having run.
 */
class MainActivity : ReactActivity(), ReactActivityHost, NovusListener {
    @Inject
    lateinit var buttonManager: AuthClient

    @Inject
    lateinit var datadogListener: SessionTracker

    @Inject
    lateinit var delayedJobScheduler: DelayedJobScheduler

    /**
     * The safe cast yields null when the application is not a MiroBexApplication, and the inject
     * call in onCreate is then skipped.
     */
    override val reactHostDelegate: MainActivitySubcomponent?
        get() = (application as? MiroBexApplication)?.getActivityComponent(this)

    /**
     * Millisecond timestamp of the previous Back press. Because it starts at 0, the first press
     * always falls outside the exit window and shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private val miroBexApp: MiroBexApplication
        get() = application as MiroBexApplication

    /**
     * The listener is kept until it reports that it has consumed a result, so it can receive more
     * than one result callback before being dropped.
     */
    private var permissionListener: PermissionListener? = null

    /**
     * Stores the React-side listener and then makes the platform request; the answer comes back
     * through onRequestPermissionsResult.
     */
    override fun requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener?,
    ) {
        permissionListener = listener
        requestPermissions(permissions, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the AndroidX splash API
        // expects, and its pre-draw hold is attached at the same point.
        setupSplashScreen()
        // Injection comes before super.onCreate so the lateinit fields are set before the lines
        // below read them; delayedJobScheduler.start depends on it.
        reactHostDelegate?.inject(this)
        super.onCreate(savedInstanceState)
        GeneralModule.register("MainActivity", this)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        title = ""
        delayedJobScheduler.start()
        // Clears every notification the app is showing whenever the activity is created.
        cancelAllNotifications()
        // repeatOnLifecycle with CREATED re-runs the block each time the activity reaches CREATED,
        // handing AuthClient whatever intent the activity holds at that moment.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                buttonManager.handleResult(this@MainActivity, this@MainActivity.intent)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // Only an AuthResult.Success yields an intent; any other result gives null, and
                // nothing is forwarded.
                val intent = buttonManager.fetchAuthResult().let { authResult ->
                    when (authResult) {
                        is AuthResult.Success -> {
                            authResult.intent
                        }
                        else -> null
                    }
                }
                // Calling super.onNewIntent directly means this intent skips this class's
                // setIntent and push check and goes straight to ReactActivity.
                intent?.let { super.onNewIntent(it) }
            }
        }
    }

    override fun onDestroy() {
        // The activity drops its GeneralModule registration and asks the application to release
        // the component that getActivityComponent built for it.
        super.onDestroy()
        GeneralModule.unregister("MainActivity")
        miroBexApp.releaseComponent(this)
    }

    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        // The hardware menu key opens the React Native developer menu, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            reactInstanceManager.showDevOptionsDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Memory usage is read once and attached to the reported LowMemoryEvent, next to a log
        // entry sent to LogDestination.DATADOG.
        val memoryUsage = MemoryUsageReader.readMemoryUsage()
        Logger2.instance.logInfo("MainActivity", "Low Memory", LogDestination.DATADOG)
        ErrorReporter.instance.report(LowMemoryEvent(memoryUsage))
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent comes first so that later reads of intent, such as the one in onNovusStarted,
        // see this intent.
        setIntent(intent)
        if (isPushNotificationLaunch(intent)) {
            // A push launch goes only to Expo notifications; neither AuthClient nor React receives
            // it.
            launchNotificationIntent(intent)
            return
        }
        lifecycleScope.launch {
            buttonManager.handleResult(this@MainActivity, intent)
        }

        super.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // dispatchResult returns true only when an ActivityResult callback is registered under
        // this request code, and the extras use the keys that RequestMultiplePermissions reads.
        // Otherwise the result falls back to the React listener and the superclass.
        if (!activityResultRegistry.dispatchResult(
                requestCode,
                Activity.RESULT_OK,
                Intent()
                    .putExtra(
                       "androidx.activity.result.contract.extra.PERMISSIONS",
                        permissions,
                    ).putExtra(
                        "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS",
                        grantResults,
                    ),
            )
        ) {
            val listener = permissionListener
            // The listener returns true when it has finished, and only then is it cleared.
            if (listener != null && listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                permissionListener = null
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun cancelAllNotifications() {
        NotificationManagerCompat.from(this).cancelAll()
    }

    private fun launchNotificationIntent(intent: Intent) {
        // Rebuilds a RemoteMessage from the launch intent's extras, with addMissingData filling in
        // fields, and turns it into a notification object.
        val remoteMessage =
            MiroBexFirebaseMessagingService.addMissingData(RemoteMessage(intent.extras))
        val notification =
            MiroBexFirebaseMessagingService.createNotification(remoteMessage, this)
        // Sends a response intent with Expo's default action, so Expo notifications receives a
        // default-action response for this notification.
        NotificationsService
            .createNotificationResponseIntent(
                this,
                notification,
                NotificationAction("expo.modules.notifications.actions.DEFAULT", null, true),
            ).send(this, 1001, null)
        // The push is handled once; later reads of the stored intent no longer treat it as a push.
        intent.removeExtra("push-notification-id")
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegateWrapper(this, false, MainActivityDelegate(this, mainComponentName))

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // if the bool is present it was reset by onSaveInstanceState
        // (defined there to fix react-native-screens bug)
        if (savedInstanceState.getBoolean("cleared_instance_state", false)) {
            val message = "App state was reset due to react-native-screens limitation [onRestoreInstanceState]"
            val memoryUsage = MemoryUsageReader.readMemoryUsage()
            Logger2.instance.logInfoNoProperties("MainActivity", message)
            // The session tracker gets the message to report once the app is in the foreground,
            // and the memory usage travels with the RestoreFromBackgroundEvent.
            datadogListener.reportWhenForeground(message)
            ErrorReporter.instance.report(RestoreFromBackgroundEvent(message, memoryUsage))
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // find out if a react-native-screens fragment is active;
        // if so, the saved state is dropped and marked as cleared
        val containsAnyScreens =
            supportFragmentManager
                .fragments
                .any { it is ScreenFragment }
        // Example: a saved state that holds fragment state for two ScreenFragments is emptied down
        // to cleared_instance_state=true. None of the earlier activity state is restored, and
        // onRestoreInstanceState sees the flag.
        if (containsAnyScreens) {
            outState.clear()
            outState.putBoolean("cleared_instance_state", true)
        }
    }

    /**
     * Name of the JS component that ReactActivity loads.
     */
    override fun getMainComponentName(): String = "main"

    /**
     * Adds native launch options to the initial props and forwards new intents to the React
     * instance manager.
     */
    class MainActivityDelegate(
        activity: ReactActivity,
        mainComponentName: String,
    ) : DefaultReactActivityDelegate(
            activity,
            mainComponentName,
            DefaultNewArchitectureEntryPoint.fabricEnabled,
            DefaultNewArchitectureEntryPoint.concurrentReactEnabled,
        ) {
        /**
         * The provider runs on each buildLaunchBundle call, so the token comes from whatever
         * AppComponentFactory.create returns at that time.
         */
        private val sessionProvider: () -> AppComponent2 =
            { AppComponentFactory.create(activity) }

        override fun getLaunchOptions(): Bundle? {
            // Starts from the base options, or from an empty Bundle if there are none, and merges
            // the native values over any keys with the same name.
            val options = super.getLaunchOptions() ?: Bundle()
            options.putAll(buildLaunchBundle())
            return options
        }

        override fun onNewIntent(intent: Intent?): Boolean {
            // Intents are forwarded only when a React instance exists, and the method returns
            // false either way.
            if (reactNativeHost.hasInstance()) {
                reactNativeHost
                    .reactInstanceManager
                    .onNewIntent(intent)
            }
            return false
        }

        override fun loadApp(appKey: String?) {
            super.loadApp(appKey)
        }

        private fun buildLaunchBundle(): Bundle {
            val launchBundle = Bundle()
            // The token may be null, in which case the key is stored with a null value.
            sessionProvider()
                .authClient()
                .getToken()
                .let { launchBundle.putString("token", it) }
            launchBundle.putBoolean("consent_manager", true)
            // appLaunchReported lives in the companion object, so only the first bundle built in
            // the process carries app_launched and novus_init.
            if (!appLaunchReported) {
                launchBundle.putLong("app_launched", MiroBexApplication.startTimeMillis)
                launchBundle.putLong("novus_init", System.currentTimeMillis())
                appLaunchReported = true
            }
            return launchBundle
        }
    }

    companion object {
        private var appLaunchReported: Boolean = false
        /**
         * The 2000 ms window for the double Back press.
         */
        private val exitDelay by lazy {
            TimeUnit.SECONDS.toMillis(2)
        }
    }

    /**
     * Handles a cold start from a push notification. Because launchNotificationIntent removes the
     * push id, a later call or a stored intent finds nothing to handle.
     */
    override fun onNovusStarted() {
        if (isPushNotificationLaunch(intent)) {
            launchNotificationIntent(intent)
        }
    }

    /**
     * True only for a launcher MAIN intent that also carries push-notification-id; a normal tap on
     * the icon has no such extra.
     */
    private fun isPushNotificationLaunch(intent: Intent): Boolean =
        intent.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.hasExtra("push-notification-id")

    private fun setupSplashScreen() {
        installSplashScreen()

        // hold drawing until the React root view has content
        val content: View = findViewById<View>(android.R.id.content)!!
        content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Returning false cancels this frame. Drawing resumes once the React root, the
                // content's first child, has children, and the listener then removes itself so
                // later frames are not held.
                if ((content as ViewGroup).childCount > 0) {
                    val rootView: ViewGroup = content.getChildAt(0) as ViewGroup
                    if (rootView.childCount != 0) {
                        content.viewTreeObserver.removeOnPreDrawListener(this)
                        return true
                    }
                }
                return false
            }
        })
    }

    // React Native hands back the Back presses that JS does not handle.
    override fun invokeDefaultOnBackPressed() = onBackPressedExit()

    /**
     * Native Back-exit requests also go through the double-press check.
     */
    override fun onBackPressedExit() {
        handleDoubleBackExit()
    }

    private fun handleDoubleBackExit() {
        // Example: a press at t=10000 ms shows the toast. A second press at t=11500 satisfies
        // 10000 + 2000 > 11500 and finishes the activity. A press at t=12500 instead shows the
        // toast again and restarts the window.
        if (lastBackPressTime + exitDelay > System.currentTimeMillis()) {
            finish()
        } else {
            Toast.makeText(
                this,
                R.string.mirobex_android_common_message_press_again_to_exit,
                Toast.LENGTH_SHORT,
            ).show()
        }
        lastBackPressTime = System.currentTimeMillis()
    }
}
