/*
 * Notification helper tied to the in-app IVR call service; its constructor creates the
 * ujet_support_call_channel channel, titled with the support-call string.
 */
package co.lorbemex.android;

import co.lorbemex.android.service.UjetInAppIvrCallService;

public final class IvrCallNotificationChannel extends NotificationHelper {
    public final UjetInAppIvrCallService service;
    public boolean channelCreated;

    public IvrCallNotificationChannel(
            UjetInAppIvrCallService service) {
        super(service);
        this.service = service;

        this.createChannel("ujet_support_call_channel", R.string.ujet_ivr_call_support_call, 3);

    }
}
