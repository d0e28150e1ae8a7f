package co.lorbemex.android

class LanguageCallback(val languageController: TimeSlotsPresenter) : UseCase.ResultCallback<TextEvent> {
    override fun onSuccess(textEvent: TextEvent) {
        languageController.language = textEvent.languageCode
        // The language is set first so the fetch uses it.
        languageController.fetchTimeSlots()
    }

    override fun onError() {
        // A failure is reported only while the view is active.
        if (languageController.view.isActive()) {
            languageController.view.onLanguageLoadFailed()
        }
    }
}
