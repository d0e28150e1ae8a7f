package co.lorbemex.android;

/**
 * A {@link BaseView} with no further methods.
 */
public interface UjetView extends BaseView {
}
