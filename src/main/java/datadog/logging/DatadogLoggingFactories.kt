/*
 * Two Dagger factories. Each get() pulls its dependencies from the providers at call time and
 * builds a new instance, so nothing is cached here. The JvmStatic create methods let Java call
 * them as plain statics; they only wrap the providers in a new factory.
 */
package datadog.logging

import app.auth.AuthTokenReader
import dagger.internal.Factory
import javax.inject.Provider

class UserIdEventMapperFactory(
    private val configProvider: Provider<LoggingConfigProvider>,
    private val tokenReaderProvider: Provider<AuthTokenReader>,
) : Factory<UserIdEventMapper> {
    /**
     * A new mapper on each call, with both dependencies fetched fresh.
     */
    override fun get() = UserIdEventMapper(configProvider.get(), tokenReaderProvider.get())

    companion object {
        @JvmStatic
        fun create(configProvider: Provider<LoggingConfigProvider>, tokenReaderProvider: Provider<AuthTokenReader>) =
            UserIdEventMapperFactory(configProvider, tokenReaderProvider)
    }
}

class DatadogLogEventListenerFactory(private val buildInformationProvider: Provider<BuildInformation>) : Factory<DatadogLogEventListener> {
    override fun get() = DatadogLogEventListener(buildInformationProvider.get())

    companion object {
        @JvmStatic
        fun create(buildInformationProvider: Provider<BuildInformation>) = DatadogLogEventListenerFactory(buildInformationProvider)
    }
}
