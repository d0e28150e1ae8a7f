package scheduling

/**
 * Enqueues and cancels the background OTA update work.
 */
interface UpdatesScheduler {
    fun schedulePeriodic()
    fun scheduleOneTime(delayMillis: Long)
    fun cancel()
}
