/*
 * Deferred single retry of a deflection request for a session.
 */
package co.lorbemex.android;

public final class PendingRequestRunnable implements Runnable {

    public final ChatSession2 owner;
    public final DeflectEventHandler.DeflectEventRequest request;

    public PendingRequestRunnable(ChatSession2 owner, DeflectEventHandler.DeflectEventRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        // Still not ready means the request is dropped; it is not rescheduled.
        if (owner.ready) owner.enqueue(request);
    }
}
