/*
 * Stores an account id for a callback key on a worker thread and, once it is stored, queues an
 * account-id-added tracking event through the shared event manager.
 */
package app.events;

import lh.EventCallback;
import lh.EventType;

public class EventTask implements Runnable{

    public final TrackingClient tracker;
    public final EventCallback key;
    public final String value;

    public EventTask(TrackingClient tracker, final EventCallback key, final String value){
        this.tracker = tracker;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        // Nothing is stored and no event is queued unless the given tracker reports ready.
        if (TrackingClient.isReady(tracker)) {
            EventManager manager = EventManager.INSTANCE;
            boolean added = false;
            // A merchant id set before the manager is initialized is dropped, leaving added false
            // so no event is queued.
            if (key == EventCallback.MERCHANT_ACCOUNT_ID) {
                // the merchant account id is kept by the manager's storage once it is set up
                if (manager.isInitialized()) {
                    manager.storage.setMerchantAccountId(value);
                    added = true;
                }
            } else {
                // Locking on the store's class keeps concurrent tasks from writing the shared id
                // map at the same time.
                synchronized (AccountIdStore.class) {
                    try {
                        // If the put throws, added stays false, so a failed store never queues an
                        // event.
                        AccountIdStore.accountIds.put(key, value);
                        added = true;
                    } catch (Exception e) {
                    }
                }
            }
            if (added) {
                manager.queueEvent(new TrackEvent(System.currentTimeMillis(), EventType.ACCOUNT_ID_ADDED), true);
            }
        }
    }
}
