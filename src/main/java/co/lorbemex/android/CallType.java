/*
 * Enumerates three call kinds, each paired with the fixed string kept in value as its text form.
 */
package co.lorbemex.android;

import androidx.annotation.NonNull;

public enum CallType {

    Instant("app_instant_call"),
    Scheduled("app_scheduled_call"),
    InAppIvrCall("in_app_ivr_call");

    @NonNull
    public final String value;

    CallType(@NonNull String value) {
        this.value = value;
    }
}
