package co.lorbemex.android

import java.util.Date

/**
 * The confirmation of a scheduled call (ScheduleConfirmDialogFragment), driven by
 * RatingPresenter2: it shows the scheduled time, then the survey or CSAT rating when due.
 */
interface ScheduleConfirmView {
    fun isActive(): Boolean
    fun showScheduledTime(scheduledTime: Date)
    fun openSurvey()
    fun openCsat()
    fun finishActivity()
    fun finish()
}
