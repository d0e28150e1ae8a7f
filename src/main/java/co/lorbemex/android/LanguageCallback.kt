/*
 * Once the language text loads it becomes the presenter's language and time slots are fetched; on
 * error a snackbar shows only while the view is attached.
 */
package co.lorbemex.android

internal class LanguageCallback(val languageController: TimeSlotsPresenter) : UseCase.ResultCallback<LoadTextAction.TextEvent> {
    override fun onSuccess(textEvent: LoadTextAction.TextEvent) {
        languageController.language = textEvent.text
        languageController.fetchTimeSlots()
    }

    override fun onError() {
        if (languageController.view.isAttached()) {
            languageController.view.showSnackbar()
        }
    }
}
