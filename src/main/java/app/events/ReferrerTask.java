/*
 * Turns an intent's data URI into a referrer tracking event and submits it, unless the
 * "referralEvent" feature flag exists and is disabled.
 */
package app.events;

import android.content.Intent;
import android.net.Uri;
import lh.EventType;

public class ReferrerTask implements Runnable {

    public final Intent intent;

    public ReferrerTask(final Intent intent){
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            if (intent != null) {
                try {
                    FeatureFlag featureFlag = ConfigAccessor.getConfig("referralEvent");
                    // A missing flag counts as enabled, so the event is sent by default.
                    if (featureFlag == null || !featureFlag.isDisabled()) {
                        Uri data = intent.getData();
                        // Intents with no data URI produce no event.
                        if (data != null) {
                            TrackEvent trackEvent = new TrackEvent(System.currentTimeMillis(), EventType.REFERRER, data.toString());
                            TrackingClient.INSTANCE.submitEvent(trackEvent);
                        }
                    }

                } catch (Throwable t) {
                    // Errors from the flag lookup or from submission are logged instead of thrown.
                    // The outer catch then absorbs anything else, so run never throws to its
                    // executor.
                    TrackingClient.INSTANCE.logEvent("generateAndQueueReferralEvent failed: " + t);
                    return;
                }
            }
        } catch (Throwable t) {

        }
    }
}
