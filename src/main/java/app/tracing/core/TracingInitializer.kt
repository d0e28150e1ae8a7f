/*
 * Registers Core listeners for chosen tracing targets, and decorators that act on trace events.
 */
package app.tracing.core

import decorator.Decorator
import tracing.Core
import tracing.TraceEvent
import tracing.TracingTarget

interface TracingInitializer {
    fun registerListener(listener: Core, vararg targets: TracingTarget)

    fun addDecorator(decorator: Decorator<TraceEvent>)
}
