package co.lorbemex.android;

/**
 * The channel a session opens directly when the menu offers it. The value is its name in the
 * session's analytics events (preferred_channel).
 */
public enum UjetPreferredChannel {
    None("none"),
    UjetPreferredChannelCall("call"),
    UjetPreferredChannelChat("chat");

    private final String value;

    UjetPreferredChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
