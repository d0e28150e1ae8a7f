package co.lorbemex.android;

/**
 * A view that provides a function to retry an action.
 *
 * @see BaseView
 */
public interface RetryView extends BaseView {

    /**
     * Retry an action.
     */
    void retry();

}
