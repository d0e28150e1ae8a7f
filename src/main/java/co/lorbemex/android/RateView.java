package co.lorbemex.android;

/**
 * The CSAT resend dialog as RatingState and RateCallback drive it.
 */
public interface RateView {

    boolean isFragmentAdded();

    void showLoading(boolean isLoading);

    void showSuccessDialog();

    void onRatingDismissed();

    void dismissDialog();
}
