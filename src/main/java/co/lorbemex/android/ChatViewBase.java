/*
 * Adds no members to BaseView, so it serves only as a narrower type.
 */
package co.lorbemex.android;

public interface ChatViewBase extends BaseView {
}
