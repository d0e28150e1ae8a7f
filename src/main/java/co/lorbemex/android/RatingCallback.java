package co.lorbemex.android;

public final class RatingCallback implements UseCase.UseCaseCallback<RatingResult.SurveyResult> {

    public final RatingPresenter presenter;

    public RatingCallback(RatingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(RatingResult.SurveyResult result) {
        // Rating data is cleared first so resumeSurveyOrRating does not offer the rating again.
        presenter.repository.getRateRepository().clearRatingData();
        presenter.view.showMessage(presenter.signOffText);
    }

    @Override
    public final void onError() {
        // On failure only the sending state is reset.
        presenter.view.setSending(false);
    }
}
