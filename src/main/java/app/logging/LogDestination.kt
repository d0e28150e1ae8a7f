/*
 * Places a log request can be routed to, currently only DATADOG.
 */
package app.logging

enum class LogDestination {
    DATADOG
}
