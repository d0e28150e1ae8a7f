package co.lorbemex.android;

/**
 * Base view interface.
 */
public interface BaseView {
    /**
     * Checked if the view is attached.
     * @return True if the view is attached.
     */
    boolean isAttached();
}
