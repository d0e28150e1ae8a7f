/*
 * A Dagger factory that builds a new EventFilterImpl on each get(), handing it the EventSource the
 * provider yields at that moment.
 */
package app.tracking.filter

import dagger.internal.Factory
import javax.inject.Provider

class EventFilterFactory(private val eventSourceProvider: Provider<EventSource>) : Factory<EventFilterImpl> {
    override fun get(): EventFilterImpl = EventFilterImpl(eventSourceProvider.get())

    companion object {
        @JvmStatic
        fun create(eventSourceProvider: Provider<EventSource>) = EventFilterFactory(eventSourceProvider)
    }
}
