/*
 * Supplies fixed build details and a logging configuration with basic verbosity that does not
 * track logged-out users. It also returns the same EventRouter instance as the log repository on
 * every call.
 */
package app.startup2

import app.events2.EventRouter
import app.logging.LogRepository
import datadog.logging.BuildInformation
import datadog.logging.LoggingConfigProvider
import datadog.logging.LoggingConfiguration

class SdkInfoProvider() {
    private val eventClock = EventRouter()

    private class LogConfigProvider : LoggingConfigProvider {
        override fun getConfiguration(): LoggingConfiguration = LoggingConfiguration(
                loggingVerbosity = LoggingConfiguration.LoggingVerbosity.Basic,
                trackLoggedOutUsers = false,
            )
    }

    fun createConfig(): BuildInformation {
        // Drop any suffix after '-' in the version name
        val name = "9.15.0".takeWhile { it != '-' }

        return BuildInformation(
            applicationId = "com.main.mirobex",
            versionName = name,
            versionCode = 168012,
            flavor = "production",
        )
    }

    fun provideLogRepository(): LogRepository = eventClock

    /**
     * Each call builds a new provider.
     */
    fun createLogConfigProvider(): LoggingConfigProvider = LogConfigProvider()
}
