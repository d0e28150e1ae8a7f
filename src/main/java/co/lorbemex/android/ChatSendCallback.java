/*
 * Wraps another result callback for a chat session. On a result it clears the session's active
 * flag, posts the result to the primary channel under the stored key, then forwards it. An empty
 * outcome is only forwarded and leaves active unchanged.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class ChatSendCallback implements ResultCallback<TranslatedStrings> {

    public final String key;
    public final ChatSession session;
    public final ResultCallback delegate;

    public ChatSendCallback(ChatSession owner, String channelName, ResultCallback<TranslatedStrings> callbackArg) {
        session = owner;
        key = channelName;
        delegate = callbackArg;
    }

    @Override
    public final void onResult(@NonNull TranslatedStrings chatResult) {
        ChatSession owner = session;

        owner.active = false;
        owner.primaryChannel.post(key, chatResult);
        delegate.onResult(chatResult);
    }

    @Override
    public final void onEmpty() {
        delegate.onEmpty();
    }

}
