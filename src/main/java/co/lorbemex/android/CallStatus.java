package co.lorbemex.android;

import androidx.annotation.NonNull;

/**
 * Codes 0 to 12 are consecutive and the voicemail states use 80 to 82. Each status falls into at
 * most one of the pending, transitioning and terminal groups, and some fall into none.
 */
public enum CallStatus {

    Scheduled("scheduled", 0),
    Queued("queued", 1),
    Assigned("assigned", 2),
    VaAssigned("va_assigned", 3),
    Connecting("connecting", 4),
    Switching("switching", 5),
    Connected("connected", 6),
    VaConnected("va_connected", 7),
    Finished("finished", 8),
    Failed("failed", 9),
    Recovered("recovered", 10),
    Deflected("deflected", 11),
    Selecting("selecting", 12),
    Voicemail("voicemail", 80),
    VoicemailReceived("voicemail_received", 81),
    VoicemailRead("voicemail_read", 82);

    @NonNull
    public final String value;

    public final int code;

    CallStatus(@NonNull String value, int code) {
        this.value = value;
        this.code = code;
    }

    /**
     * Matches the wire string exactly, case included. An unknown or null value returns null, so
     * callers must check for it.
     */
    public static CallStatus fromValue(String value) {
        for (CallStatus status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }

    /**
     * Check if current status is pending.
     *
     * @return true if it is pending, false otherwise
     */
    public final boolean isPending() {
        return this == Scheduled || this == Queued || this == Assigned;
    }

    /**
     * Check if current status is transitioning status.
     *
     * @return true if it is transitioning, false otherwise
     */
    public final boolean isTransitioning() {
        return this == Connecting || this == VaAssigned || this == Switching;
    }

    /**
     * Check if current status is terminal.
     *
     * @return true if it is terminal, false otherwise
     */
    public final boolean isTerminal() {
        // Recovered, Deflected, Selecting, Voicemail and the connected states are not terminal.
        return this == Finished || this == Failed || this == VoicemailReceived || this == VoicemailRead;
    }

    /**
     * Check if call is scheduled now.
     *
     * @return true if it is scheduled now, false otherwise
     */
    public final boolean isScheduled() {
        return this == Scheduled;
    }

    @NonNull
    public final String getValue() {
        return value;
    }
}
