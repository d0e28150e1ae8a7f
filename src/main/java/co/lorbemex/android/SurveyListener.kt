package co.lorbemex.android

/**
 * The survey screens' host (UjetSurveyActivity): leaves the survey and goes back to the SDK.
 */
interface SurveyListener {
    fun returnToUjetAfterSurvey()

    fun returnToUjet()
}
