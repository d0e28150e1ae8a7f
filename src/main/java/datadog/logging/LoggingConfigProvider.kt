/*
 * Supplies the logging configuration, which the mapper reads again for every event.
 */
package datadog.logging

fun interface LoggingConfigProvider {
    fun getConfiguration(): LoggingConfiguration
}
