/*
 * Exercises MainActivity inside the application that AppRunner starts. The activity hosts a React
 * Native root with its launch options and needs two Back presses to leave. It drops saved state
 * and reports restores and low memory. A tapped push becomes a single opening intent, a deep link
 * reaches the running instance, and an attribution token is kept once marketing consent is given.
 * launch takes the activity through its full lifecycle from an intent, the launcher one by
 * default, and then advances the main looper by 50 ms so posted work runs before the assertions.
 * Several tests then push new intents through the same controller.
 */
package com.main.mirobex

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import com.datadog.android.Datadog
import com.datadog.android.rum.GlobalRum
import com.facebook.react.ReactRootView
import com.swmansion.rnscreens.ScreenFragment
import expo.modules.notifications.service.NotificationsService
import jshost.JsHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import start.AppRunner
import java.time.Duration

// MainActivity as the launcher starts it in the app that MainApplication started.
@RunWith(AppRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * An explicit component plus the launcher category, like the intent the home screen sends.
     */
    private val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)

    private fun launch(intent: Intent = launcher): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    /**
     * idleFor advances the clock by 50 ms and runs everything due in that window, not only what is
     * due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    @Test
    fun hostsReactNativeWithTheLaunchOptions() {
        // The launch timings go with the first launch in a process; this test is one.
        MainActivity::class.java.getDeclaredField("appLaunchReported").apply { isAccessible = true }.setBoolean(null, false)
        val activity = launch().get()
        // The content view's first child must be the ReactRootView; the cast fails otherwise.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ReactRootView
        assertEquals("main", root.jsModuleName)
        val options = root.appProperties!!
        assertTrue(options.getBoolean("consent_manager"))
        // The app_launched value is the process start time, which is passed only because the
        // launch-reported flag was reset first.
        assertEquals(MiroBexApplication.startTimeMillis, options.getLong("app_launched"))
        // Only the presence of the token is checked, not its value.
        assertTrue(options.containsKey("token"))
    }

    @Test
    @Suppress("DEPRECATION") // the system's call for the Back key (no predictive back in the manifest)
    fun aSecondBackWithinTwoSecondsLeavesTheApp() {
        val activity = launch().get()
        // The first Back shows the press-again toast and leaves the activity running.
        activity.onBackPressed()
        assertEquals(app.getString(R.string.mirobex_android_common_message_press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // No time passes between the presses, so the second one falls inside the window and
        // finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun stateWithNativeScreensIsDroppedAndItsRestoreAndLowMemoryAreReported() {
        Datadog.initialize(app) // as the JS side does at its start
        val controller = launch()
        val activity = controller.get()
        // commitNow puts the native screen fragment in the manager before state is saved.
        activity.supportFragmentManager.beginTransaction().add(ScreenFragment(), "screen").commitNow()
        val saved = Bundle()
        controller.saveInstanceState(saved)
        // Only the marker key survives, so no fragment state is kept for a restore.
        assertEquals(setOf("cleared_instance_state"), saved.keySet())

        // Clears earlier events so that only those from the restore and low memory are checked.
        GlobalRum.get().events.clear()
        // setup(saved) passes the bundle as savedInstanceState, so this counts as a restore.
        val restored = Robolectric.buildActivity(MainActivity::class.java, launcher).setup(saved).get()
        restored.onLowMemory()
        idle()
        val names = GlobalRum.get().events.map { it.name }
        // The event names are the failure message, so a failing run shows what was reported.
        assertTrue(names.toString(), "gp_restore_from_background" in names && "gp_low_memory" in names)
    }

    @Test
    fun aTappedPushOpensThroughTheNotificationResponse() {
        val controller = launch()
        // Drops the activities started by launch, so the next one comes from the push.
        shadowOf(app).clearNextStartedActivities()
        controller.newIntent(Intent(launcher).putExtra("push-notification-id", "n-1").putExtra("tag", "order-7"))
        idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // The push's tag is forwarded under the notification key of Expo's NotificationsService.
        assertEquals("order-7", opened.getStringExtra(NotificationsService.NOTIFICATION_KEY))
    }

    @Test
    fun aTappedPushOpensOnceWhenNovusStartsAfterIt() {
        val controller = launch()
        controller.newIntent(Intent(launcher).putExtra("push-notification-id", "n-1").putExtra("tag", "order-7"))
        idle()
        // The push has already been handled, so anything started after this point would be a
        // second opening.
        shadowOf(app).clearNextStartedActivities()
        controller.get().onNovusStarted() // the JS side reports its start after the tap
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aDeepLinkReachesTheRunningActivity() {
        val link = Uri.parse("exampleapp://open/order_history")
        val view = Intent(Intent.ACTION_VIEW, link).setPackage(app.packageName)
        // The manifest routes this VIEW link to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val controller = launch()
        controller.newIntent(view)
        // The running activity's intent becomes the deep link's, and no new activity is started.
        assertEquals(link, controller.get().intent.data)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anAttributionLinkKeepsItsTokenOnceMarketingIsConsented() {
        // Marketing consent is granted through the JS bridge before launch, and the arguments are
        // a JSON array holding one object.
        JsHost.forApp(app).call("ConsentModule", "updateConsentManager", """[{"marketing":true,"advertising":true}]""")
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://open/cart?token=attr-7")).setClass(app, MainActivity::class.java))
        // The token from the link's query is held by the auth client.
        assertEquals("attr-7", app._mainComponent.authClient().getToken())
    }
}
