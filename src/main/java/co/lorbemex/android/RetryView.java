package co.lorbemex.android;

/**
 * A view that provides a function to retry an action.
 *
 * @see BaseView
 */
public interface RetryView extends BaseView {

    /**
     * Called once the success message has been shown long enough.
     */
    void onRatingDismissed();

}
