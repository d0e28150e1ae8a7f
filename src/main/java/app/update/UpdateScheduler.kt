package app.update

/**
 * Turns background update checks on or off and schedules a single check after a delay in
 * milliseconds.
 */
interface UpdateScheduler {
    fun setEnabled(enabled: Boolean)
    fun isEnabled(): Boolean
    fun scheduleCheck(delayMillis: Long)
}
