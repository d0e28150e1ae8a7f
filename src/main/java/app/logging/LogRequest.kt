/*
 * Closed hierarchy of log requests, each naming its destinations in logTo.
 */
package app.logging

sealed class LogRequest {
    abstract val logTo: List<LogDestination>
}
