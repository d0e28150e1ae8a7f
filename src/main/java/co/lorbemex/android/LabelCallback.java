/*
 * Receives the chat init result and passes the pre-session smart action title and description to
 * the presenter's view in one setHeader call. Each value is the translated text only when the
 * response, its strings, the translated entry and its text are all present and the text is
 * non-empty; otherwise it is null.
 */
package co.lorbemex.android;

public final class LabelCallback implements UseCase.ResultCallback<ChatInitUseCase.ChatInitResponse> {

    public final PsaPresenter presenter;

    public LabelCallback(PsaPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(ChatInitUseCase.ChatInitResponse response) {
        PsaContract.View view = presenter.getView();

        // Only non-empty texts are shown
        String title = null;
        if (response != null && response.strings != null) {
            TranslatedStrings.TranslatedString psaTitle = response.strings.getPsaTitle();
            if (psaTitle != null) {
                String text = psaTitle.getText();
                // A title text of Welcome is passed on as Welcome, while an empty text leaves
                // title null.
                if (text != null && text.length() != 0) {
                    title = text;
                }
            }
        }

        String description = null;
        if (response != null && response.strings != null) {
            TranslatedStrings.TranslatedString psaDescription = response.strings.getPsaDescription();
            if (psaDescription != null) {
                String text = psaDescription.getText();
                if (text != null && text.length() != 0) {
                    description = text;
                }
            }
        }

        view.setHeader(title, description);
    }

    /**
     * An error leaves the header as it was, because setHeader is not called.
     */
    @Override
    public final void onError() {
    }
}
