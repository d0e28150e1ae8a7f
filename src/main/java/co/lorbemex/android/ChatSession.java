package co.lorbemex.android;

import androidx.annotation.NonNull;

import co.lorbemex.android.commons.libs.uson.SerializedName;

import java.lang.ref.WeakReference;

/**
 * Serializes as a "chat" object containing a single "status" field.
 * <p>
 * Also the session of the translated (audible) strings: a cache channel and a network channel.
 */
public final class ChatSession implements ScreenMarker {

    /**
     * Held weakly so this static field does not keep a session alive. It may be null or cleared.
     */
    public static WeakReference<ChatSession> currentInstance;

    @SerializedName("chat")
    private final ChatInfo chat;

    public transient NetworkApi primaryChannel;

    public transient NetworkApi secondaryChannel;

    public transient boolean active;

    public static final class ChatInfo {

        @SerializedName("status")
        private final String status;

        public ChatInfo(String status) {
            this.status = status;
        }
    }

    /**
     * @param chatStatus the status
     */
    public ChatSession(String chatStatus) {
        chat = new ChatInfo(chatStatus);
    }

    public ChatSession(@NonNull NetworkApi primaryChannel,
                       @NonNull NetworkApi secondaryChannel) {
        chat = null;
        this.primaryChannel = primaryChannel;
        this.secondaryChannel = secondaryChannel;
    }

}
