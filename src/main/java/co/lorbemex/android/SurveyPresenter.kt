/*
 * Holds survey answers and sign-off text read from the rating repository's preferences.
 * showProgress clears rating data before showing progress, while hideProgress reloads both values
 * from preferences.
 */
package co.lorbemex.android

import co.lorbemex.android.data.LocalRepository

internal class SurveyPresenter(
    val view: ChatView3,
    val localRepository: LocalRepository,
    val useCaseHandler: UseCaseHandler,
    val sendSurvey: SurveySubmitter,
    val errorType: SurveyRetryState
) {

    var answers: Map<Int, String>? = null
    var signOffText: String? = null

    fun showProgress() {
        localRepository.rateRepository.clearRatingData()
        view.showProgress()
    }

    fun hideProgress() {
        val rateRepository = localRepository.rateRepository
        // The safe call below leaves answers null when nothing is parsed.
        val survey = rateRepository.gson.fromJson(
            rateRepository.preferences.getString(
                "co.lorbemex.android.survey.answers",
                null
            ), Answers::class.java
        )

        answers = survey?.answers
        signOffText = localRepository.rateRepository.preferences.getString(
            "co.lorbemex.android.survey.sign_off_text",
            null
        )
    }
}
