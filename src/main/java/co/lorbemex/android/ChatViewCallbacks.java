package co.lorbemex.android;

/**
 * Interface to notify the result of the event received.
 */
public interface ChatViewCallbacks {

    /**
     * Called when the chat is displayed in the connecting layer.
     */
    void onConnecting();

    /**
     * Called when splash screen is shown.
     */
    void onSplashShown();

    /**
     * Called when the chat is finished.
     */
    void onFinished();

    /**
     * Called when a new message is received.
     */
    void onNewMessage();

    /**
     * Called when the queue position is updated.
     */
    void onQueueUpdated();

    /**
     * Called when the agent has joined the chat.
     */
    void onAgentJoined();

    /**
     * Called when the agent has left the chat.
     */
    void onAgentLeft();

    /**
     * Called when the chat loader period has expired.
     */
    void onLoaderDelayExpired();

    /**
     * Called when the chat session has failed to load.
     */
    void onLoadFailed(Exception exceptionType);
}
