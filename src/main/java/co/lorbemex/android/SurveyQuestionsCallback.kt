/*
 * Turns the result of a survey load into view calls on the presenter. Both success and error stop
 * the refresh indicator first. On success the callback stores the sign-off text, then shows each
 * question in order through the view method for its type. When there are no questions, rating data
 * is cleared and the empty state is shown.
 */
package co.lorbemex.android

internal class SurveyQuestionsCallback(
    private val presenter: SurveyPresenter2
) : UseCase.ResultCallback<SurveyUseCase.SurveyResult> {
    override fun onSuccess(result: SurveyUseCase.SurveyResult) {
        presenter.view.setRefreshing(false)
        val questions = result.data.getQuestions()
        presenter.signOffText = result.data.getSignOffText()
        if (questions.isNullOrEmpty()) {
            presenter.localRepository.rateRepository.clearRatingData()
            presenter.view.showEmptyState()
        } else {
            for (question in questions) {
                // A missing id or empty display text skips only that question, and the loop
                // continues.
                question.id ?: continue
                if (question.displayText.isNullOrEmpty()) continue
                when (question.type) {
                    "star" -> presenter.view.showStarRatingQuestion(
                        question.id,
                        question.displayText
                    )
                    "free-form" -> presenter.view.showFreeFormQuestion(
                        question.id,
                        question.displayText
                    )
                    "enumeration" -> {
                        val validAnswers = question.validAnswers
                        // Enumeration and scale questions without valid answers are dropped
                        // without notice.
                        if (!validAnswers.isNullOrEmpty()) presenter.view.showEnumeratedQuestion(
                            question.id,
                            question.displayText,
                            validAnswers
                        )
                    }
                    "scale" -> {
                        val validAnswers = question.validAnswers
                        if (!validAnswers.isNullOrEmpty()) presenter.view.showNumericScaleQuestion(
                            question.id,
                            question.displayText,
                            validAnswers
                        )
                    }
                    "csat" -> {
                        // Any csat question marks the rating as required on the presenter.
                        presenter.isRatingRequired = true
                        presenter.view.showRatingQuestion(
                            question.id,
                            question.displayText
                        )
                    }
                    else -> {
                        // An unknown type clears rating data and closes the view, and no
                        // remaining questions are shown.
                        presenter.localRepository.rateRepository.clearRatingData()
                        // Questions shown earlier stay added; e.g. a star question followed by an
                        // unknown type shows the star question and then the empty state.
                        presenter.view.showEmptyState()
                        return
                    }
                }
            }
        }
    }

    override fun onError() {
        presenter.view.setRefreshing(false)
        // Passes RE_TRY_GET_SURVEY_DATA so the view's error state is tied to the survey data load.
        presenter.view.showError(SurveyRetryState.RE_TRY_GET_SURVEY_DATA)
    }
}
