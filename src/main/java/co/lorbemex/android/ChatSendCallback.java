package co.lorbemex.android;

import androidx.annotation.NonNull;

public final class ChatSendCallback implements ResultCallback<ChatResult> {

    public final String key;
    public final ChatSession session;
    /**
     * Raw type, so results reach the delegate without a generic check.
     */
    public final ResultCallback delegate;

    public ChatSendCallback(ChatSession owner, String channelName, ResultCallback<ChatResult> callbackArg) {
        session = owner;
        key = channelName;
        delegate = callbackArg;
    }

    @Override
    public final void onResult(@NonNull ChatResult chatResult) {
        ChatSession owner = session;

        owner.active = false;
        owner.primaryChannel.put(key, chatResult);
        delegate.onResult(chatResult);
    }

    @Override
    public final void onEmpty() {
        delegate.onEmpty();
    }

}
