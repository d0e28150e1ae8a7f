/*
 * Lets through only app data events whose payload is a background-update analytics event.
 */
package app.backgroundupdate

import events.AppDataEvent
import events.AppEvent
import events.EventFilter

class UpdateEventFilter : EventFilter {
    override suspend fun matches(event: AppEvent): Boolean =
        when (event) {
            is AppDataEvent -> event.data is BackgroundUpdateEvent
        }
}
