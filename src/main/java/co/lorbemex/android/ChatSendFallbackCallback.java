/*
 * Wraps a callback for one message. A result is passed straight on as TranslatedStrings, and an
 * empty result makes the session's secondary channel fetch the same message with the same
 * callback.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class ChatSendFallbackCallback implements ResultCallback {
    public final ChatSession session;
    public final ResultCallback callback;
    public final String message;

    public ChatSendFallbackCallback(ChatSession session, ResultCallback callback, String message) {
        this.session = session;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void onResult(@NonNull Object result) {
        callback.onResult((TranslatedStrings) result);
    }

    @Override
    public final void onEmpty() {
        session.secondaryChannel.fetch(message, callback);
    }
}
