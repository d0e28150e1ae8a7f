package app.tracking

import analytics.AppDataEvent
import analytics.AppEvent
import analytics.EventFilter

internal class GpEventPredicate : EventFilter {
    /**
     * Only names starting with lowercase "gp_" match; the check is case-sensitive.
     */
    override suspend fun matches(event: AppEvent): Boolean =
        when (event) {
            is AppDataEvent -> event.name.startsWith("gp_")
        }
}
