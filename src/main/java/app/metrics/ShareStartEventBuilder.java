/*
 * Abstract holder for a static create method that wraps a KitEventBaseFactory in a new
 * ShareStartEventFactory.
 */
package app.metrics;

import dagger.internal.Factory;
import kitmetrics.KitEventBaseFactory;

public abstract class ShareStartEventBuilder implements Factory<ShareStartEventFactory> {

    public static ShareStartEventFactory create(KitEventBaseFactory kitEventBase) {
           return new ShareStartEventFactory(kitEventBase);
    }
}
