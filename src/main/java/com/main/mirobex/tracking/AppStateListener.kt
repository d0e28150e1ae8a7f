/*
 * Logs a debug entry with an application_start event type when the lifecycle owner is created.
 * Reports a foreground event to ErrorReporter on each start and a background event on each stop,
 * so start and stop transitions show up in error reports.
 */
package com.main.mirobex.tracking

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import analytics.lifecycle.GoToBackgroundEvent
import analytics.lifecycle.GoToForegroundEvent
import app.logging2.Logger2
import analytics.ErrorReporter

class AppStateListener : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        Logger2.instance.debug(
            tag = "application_state",
            message = "onAppCreated",
            ctx = mapOf("event_type" to "application_start")
        )
    }

    override fun onStart(owner: LifecycleOwner) {
        ErrorReporter.instance.track(GoToForegroundEvent)
    }

    override fun onStop(owner: LifecycleOwner) {
        ErrorReporter.instance.track(GoToBackgroundEvent)
    }

    companion object
}
