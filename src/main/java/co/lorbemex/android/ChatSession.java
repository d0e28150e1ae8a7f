package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * Serializes as a "chat" object containing a single "status" field.
 */
public final class ChatSession {

    @SerializedName("chat")
    private final ChatInfo chat;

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
}
