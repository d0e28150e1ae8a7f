/*
 * These settings decide which events the mapper routes to Datadog, and for which users.
 */
package datadog.logging

data class LoggingConfiguration(
    val loggingVerbosity: LoggingVerbosity,
    val trackLoggedOutUsers: Boolean,
) {
    enum class LoggingVerbosity {
        Verbose,
        Basic,
        None
    }
}
