/*
 * Runnable that enqueues its stored deflect-event request on the owner session when run, but drops
 * the request if the owner's ready flag is false at that moment.
 */
package co.lorbemex.android;

public final class DeferredRunnable implements Runnable
{
    public final ChatSession2 owner;
    public final DeflectEventHandler.DeflectEventRequest action;

    public DeferredRunnable(ChatSession2 owner, DeflectEventHandler.DeflectEventRequest action)
    {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run()
    {
        if (owner.ready)
        {
            owner.enqueue(action);
        }
    }
}
