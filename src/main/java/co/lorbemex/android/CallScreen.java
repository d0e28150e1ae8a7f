/*
 * View contract for an active call: started, loading, error with a code, ended, the call menu, and
 * hidden controls.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public interface CallScreen extends Attachable {
    void showCallStarted();
    void showLoading();
    void showCallError(@NonNull String code);
    void hideLoading();
    void showCallLoading();
    void showCallEnded();
    void showCallMenu();
    void hideCallControls();
}
