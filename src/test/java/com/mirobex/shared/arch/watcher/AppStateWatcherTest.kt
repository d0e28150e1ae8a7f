/*
 * Starts the manifest's androidx-startup provider as process start would. It then checks which
 * initializers ran eagerly: the app-state watcher and the security provider update. For the
 * watcher, the process lifecycle is moved by hand, and isBackgroundLongerThan is checked against
 * elapsed background time. A 5 ms pause separates the stop from the checks, so the 1 ms and 1 hour
 * thresholds fall on opposite sides of the elapsed time.
 */
package com.mirobex.shared.arch.watcher

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import com.mirobex.features.gms.ssl.ProviderInstallerInitializer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import start.AppRunner
import timing.Duration
import java.util.concurrent.TimeUnit

@RunWith(AppRunner::class)
@Config(application = Application::class)
class AppStateWatcherTest {
    private val app = RuntimeEnvironment.getApplication()

    // AppRunner creates the manifest's providers at process start, as Android does.
    private fun startProcessProviders() {
        // Acquiring a client for the startup authority creates the provider, which runs the eager
        // initializers; the client is closed at once because only that side effect is needed.
        app.contentResolver.acquireContentProviderClient("com.main.mirobex.androidx-startup")!!.close()
    }

    @Test
    fun theManifestStartsTheWatcherWhichTimesTheAppInBackground() {
        startProcessProviders()
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(AppStateWatcherInitializer::class.java))
        // The process lifecycle as ProcessLifecycleOwner moves it when the app's activities do.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // While the app is resumed, even the no-argument check must be false.
        assertFalse(AppStateWatcher.isBackgroundLongerThan())

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // After 5 ms in the background, elapsed time exceeds 1 ms but is far below 1 hour.
        Thread.sleep(5)

        assertTrue(AppStateWatcher.isBackgroundLongerThan())
        assertTrue(AppStateWatcher.isBackgroundLongerThan(Duration(1, TimeUnit.MILLISECONDS)))
        assertFalse(AppStateWatcher.isBackgroundLongerThan(Duration(1, TimeUnit.HOURS)))
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Resuming must clear the background time, so even 1 ms is no longer exceeded.
        assertFalse(AppStateWatcher.isBackgroundLongerThan(Duration(1, TimeUnit.MILLISECONDS)))
    }

    @Test
    fun theSecurityProviderUpdateRunsAtStartAndItsFailureDoesNotStopTheApp() {
        // No Play services here, so the install fails and is only logged.
        startProcessProviders()
        // Eager initialisation is recorded even though the install itself fails here.
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(ProviderInstallerInitializer::class.java))
    }
}
