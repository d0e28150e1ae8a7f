/*
 * Turns a numeric call event type from 1 to 9 into its string event name.
 */
package co.lorbemex.android;

public final class CallEvents {

    /**
     * Maps a call event type to its event name.
     */
    public static String eventName(int eventType) {
        switch (eventType) {
            case 1:
                return "connect_call";
            case 2:
                return "call_connected";
            case 3:
                return "call_assigned";
            case 4:
                return "call_switching";
            case 5:
                return "call_finished";
            case 6:
                return "call_failed";
            case 7:
                return "participant_left";
            case 8:
                return "transferred";
            case 9:
                return "barge";
        }
        // Any type outside 1 to 9 reaches throw null, which raises a NullPointerException instead
        // of returning a name.
        throw null;
    }
}
