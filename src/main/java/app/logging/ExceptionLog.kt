/*
 * Log request that carries a throwable, with tag, message and properties.
 */
package app.logging

data class ExceptionLog(
    val tag: String,
    val message: String,
    val properties: Map<String, Any?>,
    val throwable: Throwable,
    override val logTo: List<LogDestination>
) : LogRequest()
