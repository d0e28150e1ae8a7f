/*
 * Screen contract for the call flow: messages, loading, retry, permission-denied and call-screen
 * states, and finishing.
 */
package co.lorbemex.android;

public interface CallActivity extends Attachable {
    void showMessage(String message);
    void showLoading();
    void hideLoading();
    void showRetry();
    void showPermissionDenied();
    void showCallScreen();
    void finish();
}
