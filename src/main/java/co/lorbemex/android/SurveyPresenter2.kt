/*
 * Tracks survey answers, loads the survey questions and submits the answers for the stored rating.
 * Answers are kept in a map keyed by question id and changed through putAnswer and
 * onAnswerChanged. sendSurvey posts them through the task executor. On success it clears the
 * rating data; on failure it saves the answers and sign-off text so they can be resent.
 */
package co.lorbemex.android

import co.lorbemex.android.data.LocalRepository

internal class SurveyPresenter2(
    val view: MenuView,
    val localRepository: LocalRepository,
    private val useCaseHandler: TaskExecutor,
    private val getSurvey: SurveyUseCase,
    private val sendSurvey: SurveySubmitter
) {
    var signOffText: String? = null
    var isRateSent = false
    var isHasAnswer = false
    var isRatingRequired = false

    /**
     * Question ids mapped to their answers
     */
    var answers: HashMap<Int, String> = HashMap()

    var isSurveySubmitted = false

    fun putAnswer(questionId: Int, answerKey: String) {
        // Add the question id with the chosen answers (or remove it if empty)
        if (answerKey.length > 0) {
            answers[questionId] = answerKey
        } else {
            answers.remove(questionId)
        }

        // setLoading follows whether any answer exists; for example, removing the last answer
        // passes false.
        view.setLoading(!answers.isEmpty())
    }

    fun sendSurvey(disableRateWarning: Boolean) {
        // Without a stored rating nothing is sent, and neither callback runs.
        val rating = localRepository.rateRepository.rating ?: return
        useCaseHandler.executeWithCallback(
            sendSurvey,
            SurveySubmitter.SurveyValues(rating.communicationType, rating.id, answers),
            object :
                UseCase.ResultCallback<SurveySubmitter.SurveyResult> {
                override fun onSuccess(response: SurveySubmitter.SurveyResult) {
                    // Survey sent, clearing whole rating data
                    localRepository.rateRepository.clearRatingData()
                    if (disableRateWarning) {
                        view.showEmptyState()
                    } else {
                        view.showSuccess(signOffText)
                    }
                }

                override fun onError() {
                    // Save the unsent survey answers and sign-off text
                    localRepository.rateRepository.saveSurveyAnswers(Answers(answers))
                    localRepository.rateRepository.saveSignOffText(signOffText)

                    view.showError(SurveyRetryState.RE_TRY_SEND_SURVEY_DATA)
                }
            })
    }

    fun onAnswerChanged(shouldUpdateView: Boolean, optionId: Int, questionId: Int) {
        // A positive option id counts as a selection and is stored as its decimal string; 0 or a
        // negative id removes that question's answer.
        val isSelected = optionId > 0

        if (isSelected) {
            putAnswer(questionId, optionId.toString())
        } else {
            answers.remove(questionId)
        }

        if (shouldUpdateView) {
            // isHasAnswer reflects only this latest change, not whether other questions still have
            // answers.
            isHasAnswer = isSelected
            view.updateRatingState(false, isHasAnswer)
        }
    }

    fun loadSurvey() {
        // The flag is set before the request starts, so repeated calls load only once; it stays
        // set even when no rating exists and nothing is requested.
        if (isSurveySubmitted) {
            return
        }

        view.setRefreshing(true)
        view.setLoading(false)

        isSurveySubmitted = true

        val rating = localRepository.rateRepository.rating
        if (rating != null) {
            useCaseHandler.executeOnMain(
                getSurvey,
                SurveyUseCase.Params(rating.communicationType, rating.id),
                SurveyQuestionsCallback(this)
            )
        }
    }
}
