/*
 * Two Dagger factories. Each builds a new object from the LogRepository its provider gives on
 * every get(). The companion create() only wraps the provider in a factory.
 */
package app.logging

import dagger.internal.Factory
import javax.inject.Provider

class LogDispatcherFactory(private val repositoryProvider: Provider<LogRepository>) : Factory<LogDispatcher> {
    override fun get() = LogDispatcher(repositoryProvider.get())

    companion object {
        // @JvmStatic lets Java call LogDispatcherFactory.create(provider) directly, without going
        // through Companion.
        @JvmStatic
        fun create(repositoryProvider: Provider<LogRepository>) = LogDispatcherFactory(repositoryProvider)
    }
}

class PublishLogEventFactory(private val repositoryProvider: Provider<LogRepository>) : Factory<PublishLogEvent> {
    override fun get() = PublishLogEvent(repositoryProvider.get())

    companion object {
        // Same shape as LogDispatcherFactory; each get() gives a new PublishLogEvent.
        @JvmStatic
        fun create(repositoryProvider: Provider<LogRepository>) = PublishLogEventFactory(repositoryProvider)
    }
}
