/*
 * Declares the callbacks a chat screen exposes to its controller: showing text, progress and
 * request dialogs, an isActive check, and ways to enable it, hide dialogs or finish it.
 */
package co.lorbemex.android;

public interface ChatScreen extends BaseView
{
    boolean isActive();

    void showMessage(String message);

    void showProgress();

    void showRecordingDialog();

    void showConnectivityError();

    void showSessionRequestDialog();

    void showRemoteControlRequest();

    void showActivationRequest();

    void finishView();

    void showMenu(RequestType type);

    void setEnabled(boolean enabled);

    void hideDialog();

    void showUrl(String url);

    void showTitle(String title);
}
