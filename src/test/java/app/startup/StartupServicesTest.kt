/*
 * Checks the services that MainApplication's startup chain sets up, with AppRunner starting the
 * real application. The tests cover consent turning Firebase performance collection and Braze on
 * and off, new activities getting a PermissionProvider observer, network changes being logged,
 * version prefs being written, background update scheduling reaching RUM, and Rx errors being
 * logged alongside SDK bootstrap. Startup work runs asynchronously, so most checks pass waitFor a
 * block that yields null until its condition holds, and use the first non-null value.
 */
package app.startup

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.model.FetchedModelResourceMeta
import app.performance.PerformanceMonitor
import app.services.ServiceHub
import app.startup3.CardScanInitializer
import co.lorbemex.android.waitFor
import com.braze.Braze
import com.datadog.android.Datadog
import com.datadog.android.rum.GlobalRum
import com.main.mirobex.MainActivity
import com.main.mirobex.MainApplication
import com.mirobex.shared.resourceprovider.PermissionProvider
import io.reactivex.plugins.RxJavaPlugins
import jshost.JsHost
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import start.AppRunner

// The startup services as MainApplication's startup chain sets them up.
@RunWith(AppRunner::class)
class StartupServicesTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    @Test
    fun marketingConsentTurnsFirebaseAndBrazeOnAndOff() {
        val js = JsHost.forApp(app)
        val performance = PerformanceMonitor.getInstance()
        // takeIf turns false into null, so waitFor keeps waiting until Braze reports that it is
        // disabled.
        waitFor { Braze.isDisabled.takeIf { it } } // consent is unknown at the first start

        js.call("ConsentModule", "updateConsentManager", """[{"marketing":true}]""")
        // Turning marketing consent on enables performance collection, which shows that Firebase
        // was switched on.
        waitFor { performance.isCollectionEnabled.takeIf { it } }
        Robolectric.buildActivity(MainActivity::class.java).setup() // Braze's listener opens its session
        assertFalse(Braze.isDisabled)

        js.call("ConsentModule", "updateConsentManager", """[{"marketing":false}]""")
        waitFor { (!performance.isCollectionEnabled).takeIf { it } }
        // Withdrawing consent turns collection off and disables Braze again.
        assertTrue(Braze.isDisabled)
    }

    @Test
    fun aNewActivityGetsItsLifecycleObservers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity component exposes the observers attached to this activity, and exactly one
        // of them is a PermissionProvider.
        val permissions = app.getActivityComponent(activity).lifecycleObservers.filterIsInstance<PermissionProvider>().single()

        // Unconfined with UNDISPATCHED runs provide on this thread until it suspends, so the
        // permission request already exists when the next line reads it.
        val granted = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) {
            permissions.provide(Manifest.permission.CAMERA)
        }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Answering through the activity resumes the suspended provide; waitFor then returns its
        // Boolean result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(waitFor { if (granted.isCompleted) granted.getCompleted() else null })
    }

    @Test
    fun networkChangesAreLoggedWhileTheAppIsOnScreen() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }

        // Calls every registered callback directly with Wi-Fi and internet capabilities on the
        // active network.
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, wifi) }

        val logged = waitFor { ShadowLog.getLogsForTag("connectivity").lastOrNull()?.msg }
        // The logged message must contain the event type, flags and transport in exactly this
        // form.
        assertTrue(logged, "event_type=network_reachability_changed, connected=true, internet=true, transport=wifi" in logged)
    }

    @Test
    fun theAppVersionIsPublishedForJs() {
        val prefs = app.getSharedPreferences("react-native", Context.MODE_PRIVATE)
        // The startup chain writes these under "version" and "build" in the "react-native" prefs,
        // where JS reads them.
        assertEquals("9.15.0", prefs.getString("version", null))
        assertEquals("168012", prefs.getString("build", null))
    }

    @Test
    fun scheduledBackgroundUpdatesAreReported() {
        Datadog.initialize(app) // as the JS side does at its start
        val before = GlobalRum.get().events.size
        JsHost.forApp(app).call("BelviNorModule", "setEnabled", """[{"enabled":true}]""")

        // Passes once the scheduling event appears among the events recorded after the baseline.
        waitFor { GlobalRum.get().events.drop(before).find { it.name == "gp_ota_background_updates_scheduled" } }
    }

    @Test
    fun rxErrorsAreLoggedAndTheSdksAreBootstrapped() {
        val boom = IllegalStateException("boom")
        // The error goes to the Rx error handler that startup installed, which logs it; the log
        // entry is matched by the identity of the throwable.
        RxJavaPlugins.onError(boom)
        waitFor { ShadowLog.getLogs().find { it.throwable === boom } }

        assertTrue(ServiceHub.isInitialized)
        // After startup, CardScanInitializer.warmUp is set, and awaiting it yields the metadata of
        // the bundled card detection model.
        assertEquals(
            FetchedModelResourceMeta("1", "SHA-256", "", "card_detect.tflite"),
            runBlocking { CardScanInitializer.warmUp!!.await() },
        )
    }
}
