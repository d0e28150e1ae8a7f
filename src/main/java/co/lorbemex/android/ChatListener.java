/*
 * Declares the callbacks a chat screen receives as a chat moves through loading, start, agent
 * assignment and changes, agent leaving, closing and rating. It also covers message display,
 * errors, cobrowse state, keyboard and input control.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.domain.agent.Agent;
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage;
import co.lorbemex.android.data.model.Chat;
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse;

public interface ChatListener {
    void showLoading();

    void showEmpty();

    /**
     * Takes messages as varargs, so one or several can be added in a single call.
     */
    void addMessages(ChatMessage... message);

    void showError(int code, String message);

    void showChat(Chat chat);

    void showChatWithAgent(Chat chat, Agent agent);

    void showChatEvent(VirtualAgentConfig config, Chat chat);

    void setCobrowseState(Cobrowse.State s);

    void showRating();

    void onChatStarted(Chat chat);

    void onAgentChanged(Chat chat, Agent agent);

    void onChatAssigned(Chat chat, Agent agent);

    void onChatClosed(Chat chat);

    void onAgentLeft(Chat chat, Agent agent);

    void onBackPressed();

    void onRetry();

    void hideKeyboard();

    void close();

    void showMessage(String message);

    void hideLoading();

    /**
     * Returns whether the listener handled the given request type.
     */
    boolean consumeAction(RequestType requestType);

    void setInputEnabled(boolean enabled);

    void showToast(String toast);
}
