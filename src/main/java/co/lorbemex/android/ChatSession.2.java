package co.lorbemex.android;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class ChatSession implements ScreenMarker {

    /**
     * Held weakly so this static field does not keep a session alive. It may be null or cleared.
     */
    public static WeakReference<ChatSession> currentInstance;

    @NonNull
    public final NetworkApi primaryChannel;

    @NonNull
    public final NetworkApi secondaryChannel;

    public boolean active;

    public ChatSession(@NonNull NetworkApi primaryChannel,
                       @NonNull NetworkApi secondaryChannel) {
        this.primaryChannel = primaryChannel;
        this.secondaryChannel = secondaryChannel;
    }

}
