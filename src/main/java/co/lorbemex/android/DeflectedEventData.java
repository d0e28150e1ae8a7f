/*
 * Wraps one AnalyticsEvent so it serializes under the key "event"; the constructor is private, so
 * outside code builds instances through from or create.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

/**
 * The body of a client_events request: one analytics event.
 */
public final class DeflectedEventData {
    @SerializedName("event")
    public final AnalyticsEvent event;

    private DeflectedEventData(AnalyticsEvent event) {
        this.event = event;
    }

    public static DeflectedEventData from(AnalyticsEvent event) {
        return new DeflectedEventData(event);
    }

    /**
     * Same result as from; either name can be used.
     */
    public static DeflectedEventData create(AnalyticsEvent event) {
        return new DeflectedEventData(event);
    }
}
