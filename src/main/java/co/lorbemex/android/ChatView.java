/*
 * Lists what a chat screen shows: text, header, typing, attachments, notifications, confirmations,
 * status and loading. It also covers input and sending states and finishing. A nested helper gives
 * a reduced way to call the confirmation dialog.
 */
package co.lorbemex.android;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChatView extends BaseView {

    void showText(String text);

    void showHeader(String companyName);

    void showTyping();

    void showAttachment(String filePath);

    void showNotification(String message);

    /**
     * The callback is a Kotlin Function0 returning Unit, so Java callers must return
     * Unit.INSTANCE.
     */
    void showConfirm(String title, String message, String okLabel, Function0<Unit> callback);

    void showEmpty();

    void scrollToBottom();

    void showLoadingIndicator();

    void clearInput();

    void showStatus(int status, String image);

    void setInputEnabled(boolean enabled);

    void setSending(boolean sending);

    void finish();

    final class ChatViewDefaults {

        /**
         * Shows a confirmation with only the message set.
         */
        public static void showConfirm(ChatView chatView, String title, String message,
                                       String okLabel, Function0 callback, int mask, Object marker) {
            // The mask and marker parameters are not read, and only the message reaches the view.
            chatView.showConfirm(null, message, null, null);
        }
    }
}
