/*
 * Checks that AppStateListener, observing the process lifecycle, sends one RUM event named
 * gp_go_to_foreground on resume and one named gp_go_to_background on stop. Only events added after
 * the listener is attached are compared, counted from a snapshot taken beforehand.
 */
package com.main.mirobex.tracking

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.startup2.StartupChains
import com.datadog.android.rum.GlobalRum
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStateListenerTest {
    @Test
    fun foregroundAndBackgroundAreReportedToDatadog() {
        // Installing the startup chains makes GlobalRum available before any event is recorded.
        StartupChains.install(RuntimeEnvironment.getApplication())
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Parking the lifecycle at stopped first makes the later ON_RESUME a real move to the
        // foreground.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Events already recorded are skipped by count, so the check does not depend on what
        // startup logged.
        val before = GlobalRum.get().events.size
        val listener = AppStateListener()
        process.addObserver(listener)

        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.removeObserver(listener)
        // Idling the main looper flushes events posted by the listener before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf("gp_go_to_foreground", "gp_go_to_background"),
            GlobalRum.get().events.drop(before).map { it.name },
        )
    }
}
