package co.lorbemex.android;

import co.lorbemex.android.commons.domain.chat.message.base.SendableChatMessage;

/**
 * Chat screen operations, which the chat service carries out for its screen. Unlike AgentView,
 * this does not extend Attachable.
 */
public interface ChatView4 {

    boolean addMessage(SendableChatMessage message);

    void scrollToBottom();

    void hideKeyboard();

    void showProgress(int progress);

    void showTitle(String title);

    void showText(String mStoredInputText);

    void showLoading();

    boolean isEnabled();

    void showError(final String message);

    String getInputText();

    boolean isValidInput(String text);

    boolean hasPendingMessage();

    void startChat();

    void onTimeout();

    void sendDeflectionEmail();
}
