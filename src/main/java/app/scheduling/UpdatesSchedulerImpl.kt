package app.scheduling

import android.content.SharedPreferences
import app.update.UpdateScheduler
import scheduling.UpdatesScheduler

/**
 * Keeps the background-updates switch in preferences and turns it into work: enabling schedules
 * the periodic check, disabling cancels all update work, and a one-time check runs only while
 * enabled.
 */
class UpdatesSchedulerImpl(
    private val scheduler: UpdatesScheduler,
    private val preferences: SharedPreferences,
) : UpdateScheduler {

    override fun setEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(ENABLED_KEY, enabled).apply()
        if (enabled) scheduler.schedulePeriodic() else scheduler.cancel()
    }

    override fun isEnabled(): Boolean = preferences.getBoolean(ENABLED_KEY, false)

    override fun scheduleCheck(delayMillis: Long) {
        if (isEnabled()) scheduler.scheduleOneTime(delayMillis)
    }

    companion object {
        private const val ENABLED_KEY = "background_updates_enabled"
    }
}
