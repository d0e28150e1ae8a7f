/*
 * Runnable that enqueues its deflect-event request on the owner session only if the owner's ready
 * flag is set when it runs; otherwise the request is dropped.
 */
package co.lorbemex.android;

public final class PendingRunnable implements Runnable {

  public final ChatSession2 owner;
  public final DeflectEventHandler.DeflectEventRequest action;

  public PendingRunnable(ChatSession2 owner, DeflectEventHandler.DeflectEventRequest action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  public final void run() {
    if (owner.ready) {
      owner.enqueue(action);
    }
  }
}
