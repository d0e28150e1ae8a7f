/*
 * Attachable call-screen view that sets visibility and mute, and shows content, loading or error.
 */
package co.lorbemex.android;

public interface CallView5 extends Attachable {
    void setVisible(boolean visible);

    void setMuted(boolean mute);

    void showContent();

    void showLoading();

    void showError();
}
