/*
 * Builds the server event that reports the start of a Creative Kit share. buildServerEvent nests
 * builders from the inside out: a kit event base for the creative kit type and its version string
 * goes into a CreativeKitEventBase, then a CreativeKitShareStart, then ServerEventData, and
 * finally a ServerEvent.
 */
package app.metrics;

import com.snapchat.kit.sdk.core.metrics.model.CreativeKitEventBase;
import com.snapchat.kit.sdk.core.metrics.model.CreativeKitShareStart;
import com.snapchat.kit.sdk.core.metrics.model.KitType;
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent;
import com.snapchat.kit.sdk.core.metrics.model.ServerEventData;

import kitmetrics.KitEventBaseFactory;

public final class ShareStartEventFactory {
    public final KitEventBaseFactory kitEventBase;

    public ShareStartEventFactory(KitEventBaseFactory kitEventBase) {
        this.kitEventBase = kitEventBase;
    }

    /**
     * Each call asks kitEventBase for a new base instead of reusing a stored one; the "1.13.1"
     * literal matches the one CreativeMetrics turns into its key tag.
     */
    public final ServerEvent buildServerEvent() {
        return new ServerEvent
                .Builder()
                .event_data(
                        new ServerEventData.Builder()
                                .creative_kit_share_start(
                                        new CreativeKitShareStart.Builder()
                                                .creative_kit_event_base(
                                                        new CreativeKitEventBase.Builder()
                                                                .kit_event_base(this.kitEventBase.createKitEventBase(KitType.CREATIVE_KIT, "1.13.1"))
                                                                .build()
                                                )
                                                .build()
                                )
                                .build()
                ).build();
    }
}
