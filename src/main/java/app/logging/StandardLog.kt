/*
 * Log request with a message, properties and severity.
 */
package app.logging

data class StandardLog(
    val tag: String,
    val message: String,
    val properties: Map<String, Any?>,
    val logLevel: LogLevel2,
    override val logTo: List<LogDestination>,
) : LogRequest() {
    /**
     * For example, "hi" with {a=1} becomes "hi, properties={a=1}".
     */
    val displayMessage: String
        get() = if (properties.isEmpty()) message else "$message, properties=$properties"
}
