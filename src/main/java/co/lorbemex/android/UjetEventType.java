package co.lorbemex.android;

/**
 * Events reported to the host's {@link UjetEventListener}; the value is the event_name sent with
 * each.
 */
public enum UjetEventType {
    SessionCreated("session_created"),
    SessionResumed("session_resumed"),
    SessionPaused("session_paused"),
    SessionEnded("session_ended"),
    SdkTerminated("sdk_terminated"),
    EmailClicked("email_clicked"),
    EmailSubmitted("email_submitted");

    private final String value;

    UjetEventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
