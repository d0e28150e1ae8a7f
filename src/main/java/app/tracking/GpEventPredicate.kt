/*
 * Accepts an event only when it is an AppDataEvent whose name starts with "gp_".
 */
package app.tracking

import events.AppDataEvent
import events.AppEvent
import events.EventFilter

class GpEventPredicate : EventFilter {
    override suspend fun matches(event: AppEvent): Boolean =
        when (event) {
            is AppDataEvent -> event.name.startsWith("gp_")
        }
}
