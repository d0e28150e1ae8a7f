/*
 * Enum of incoming-call events, each paired with a fixed string value.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public enum IncomingCallEvent {
    IncomingCallCanceled("incoming_call_canceled");

    @NonNull public final String value;

    IncomingCallEvent(@NonNull String value) {
        this.value = value;
    }
}
