package co.lorbemex.android;

import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage;

/**
 * Interface to return chat message list.
 */
public interface MessageList {
    /**
     * Get the chat message with the index.
     * @param index The index.
     * @return The message.
     */
    ChatMessage getMessage(int index);

    /**
     * Add a new listener to the list.
     * @param listener The listener.
     */
    void addListener(Listener listener);

    /**
     * Check if there're more messages.
     * @return True if there're more messages.
     */
    boolean hasMore();

    /**
     * Get the number of items.
     * @return The number of items.
     */
    int getCount();
}
