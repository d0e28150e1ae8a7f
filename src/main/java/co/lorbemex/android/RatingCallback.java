/*
 * Handles the survey submission result. Success clears stored rating data and shows the sign-off
 * text, and failure turns the view's sending state off.
 */
package co.lorbemex.android;

public final class RatingCallback implements UseCase.UseCaseCallback<SurveySubmitter.SurveyResult> {

    public final SurveyPresenter presenter;

    public RatingCallback(SurveyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(SurveySubmitter.SurveyResult result) {
        presenter.getLocalRepository().getRateRepository().clearRatingData();
        presenter.getView().showMessage(presenter.getSignOffText());
    }

    @Override
    public final void onError() {
        presenter.getView().setSending(false);
    }
}
