/*
 * Declares the calls a presenter makes to move a survey screen between loading, refreshing, empty,
 * success and error states, and to render each question kind from its id and display text.
 */
package co.lorbemex.android

import android.widget.TextView

/**
 * The survey questions screen (SurveyFragment) as SurveyPresenter2 and SurveyQuestionsCallback drive it.
 */
interface MenuView : Attachable {
    fun setLoading(loading: Boolean)

    fun setRefreshing(refreshing: Boolean)

    fun showEmptyState()

    fun showSuccess(message: String?)

    fun showError(errorType: SurveyRetryState)

    fun showRatingQuestion(questionId: Int, displayText: String)

    fun updateRatingState(requestChildFocus: Boolean, isValid: Boolean)

    /**
     * Only numeric scale and enumerated questions carry a list of valid answers; the other kinds
     * need only id and text.
     */
    fun showNumericScaleQuestion(questionId: Int, displayText: String, validAnswers: List<ValidAnswer>)

    fun showFreeFormQuestion(questionId: Int, displayText: String)

    fun showStarRatingQuestion(questionId: Int, displayText: String)

    fun showEnumeratedQuestion(questionId: Int, displayText: String, validAnswers: List<ValidAnswer>)

    fun updateCharacterCount(count: Int, textView: TextView)
}
