/*
 * Runnable that passes its stored deflect-event request to the chat session's enqueue only if the
 * session's ready flag is true when it runs; otherwise the request is dropped.
 */
package co.lorbemex.android;

public final class ConditionalRunnable implements Runnable {

    public final ChatSession2 owner;
    public final DeflectEventHandler.DeflectEventRequest callback;

    public ConditionalRunnable(ChatSession2 owner, DeflectEventHandler.DeflectEventRequest callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (owner.ready) {
            owner.enqueue(callback);
        }
    }
}
