package app.tracing.config

import app.eventhandlers.EventFilter
import app.eventhandlers.EventProcessor
import app.eventrouting.BaseEventRouter
import tracing.TraceEvent
import tracing.TracingTarget

/**
 * The trace bus: decorators apply to every trace, and each trace goes to the listeners of its
 * targets.
 */
class TracingConfig : BaseEventRouter<TraceEvent, TracingTarget>() {
    override fun getFilters(event: TraceEvent): List<EventFilter<TraceEvent>> =
        getGlobalFilters() + event.targets.mapNotNull { getFiltersByTopic()[it] }.flatten()

    override fun getProcessors(event: TraceEvent): List<EventProcessor<TraceEvent>> =
        getGlobalProcessors() + event.targets.mapNotNull { getProcessorsByTopic()[it] }.flatten()
}
