/*
 * Attachable chat view that shows progress and messages and sets the sending state.
 */
package co.lorbemex.android;

public interface ChatView3 extends Attachable {
    void showProgress();

    void hideProgress();

    void showMessage(String message);

    void setSending(boolean sending);
}
