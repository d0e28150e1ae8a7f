/*
 * Holds a survey as parsed from JSON: its id, language, questions and sign-off text, each nullable
 * when absent.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

internal data class Survey(

    @SerializedName("id")
    private val id: Int? = null,

    @SerializedName("lang")
    private val lang: String? = null,

    @SerializedName("questions")
    private val questions: List<SurveyQuestion>? = null,

    @SerializedName("sign_off_display_text")
    private val signOffText: String? = null
) {

    /**
     * Only the questions and the sign-off text can be read; the id and language stay private.
     */
    fun getQuestions(): List<SurveyQuestion>? {
        return questions
    }

    fun getSignOffText(): String? {
        return signOffText
    }
}
