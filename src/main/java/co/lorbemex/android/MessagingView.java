package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * View of the messaging screen.
 */
public interface MessagingView extends BaseView {

    void finish();

    void setInput(String input);

    void setInputEnabled(boolean enabled, String hint);

    void hideKeyboard();

    void hideTyping();

    void showSendButton();

    /**
     * Query methods such as isKeyboardVisible, isInputEmpty, hasMessages and isScrolledToBottom
     * let callers read view state before choosing what to show.
     */
    boolean isKeyboardVisible();

    boolean isInputEmpty();

    void clearInput();

    void showEmptyState();

    void showMessageWithTime(String from, String message, String time);

    void showCopied(String id, String message);

    /**
     * Must not be null. The same holds for the channel in showChannel, the edited id, the
     * attachment file name and the sender.
     */
    void showMessage(@NonNull String message);

    void showChannel(@NonNull ChannelType channel, int visibleSystemMessages, String lastSubjectName);

    void showEditedMessage(@NonNull String editedMessageId, String editedSubject);

    void hideLoading();

    void showAttachment(@NonNull String fileName, String fileId);

    void showMessageAt(int visibleMessages, String text);

    boolean isScrolledToBottom();

    void scrollToBottom();

    void showMessageFrom(@NonNull String sender, String message);

    void showCall(CallType type, String number, boolean hasCall, String hasVideo);

    boolean hasMessages();

    void showUnreadCount(int count);

    void showRetry();

    void showLoading();

    void showUrl(String url, String urlId);

    void showSystemMessage(int visibleMessages, String lastSystemMessage);

    boolean isRatingValid(double rating);
}
