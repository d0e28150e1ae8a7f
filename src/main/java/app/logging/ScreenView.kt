/*
 * Log request recording that a screen was shown.
 */
package app.logging

data class ScreenView(
    val screenName: String,
    override val logTo: List<LogDestination>,
) : LogRequest()
