package co.lorbemex.android

import co.lorbemex.android.commons.util.TimeUtil
import co.lorbemex.android.data.LocalRepository

internal class RatingPresenter2(
    private val localRepository: LocalRepository,
    val view: ScheduleConfirmView
) {

    private val call: Call2? = localRepository.call

    /**
     * Check if we can show a survey or CSAT
     * dialog. If a survey is enabled then no need to check for CSAT rating.
     */
    fun checkRatePrompt() {
        val repository = localRepository.rateRepository
        if (!repository.isRatePossible) {
            return
        }

        val rating = repository.rating
        val isSurveyEnabled = rating?.surveyEnabled ?: false
        // A survey takes precedence over the rating. Clearing isRatePossible stops the survey from
        // being shown again, and it stays marked unanswered until it is submitted.
        if (isSurveyEnabled) {
            repository.setRatePossible(false)
            repository.markSurveyUnanswered()
            view.openSurvey()
        } else if (repository.shouldShowRating()) {
            view.openCsat()
        }
    }

    /**
     * If the call has a time set, hand it to the view; otherwise
     * check for a rate prompt right away.
     */
    fun checkCallEndedTime() {
        // Nothing happens while the view is detached.
        if (!view.isActive()) {
            return
        }

        val scheduledAt = call?.scheduledAt
        if (scheduledAt.isNullOrEmpty()) {
            view.finishActivity()
            checkRatePrompt()
        } else {
            // A scheduled time that cannot be parsed returns without clearing the schedule or
            // prompting.
            val date = TimeUtil.parseTime(scheduledAt) ?: return
            view.showScheduledTime(date)
        }
    }
}
