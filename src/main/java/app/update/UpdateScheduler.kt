package app.update

/**
 * Schedules work after a delay; the unit is not fixed here.
 */
interface UpdateScheduler {
    var enabled: Boolean
    fun schedule(delay: Long)
}
