/*
 * View type for the screenshot confirmation screen, with nothing beyond BaseView.
 */
package co.lorbemex.android;

public interface ScreenshotConfirmView extends BaseView {
}
