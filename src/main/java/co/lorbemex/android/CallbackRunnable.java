/*
 * Tells the router's current listener that a headset connected; the listener is read once, so the
 * null check and the call use one reference.
 */
package co.lorbemex.android;

public final class CallbackRunnable implements Runnable {

    public final BluetoothRouter owner;

    public CallbackRunnable(BluetoothRouter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        BluetoothRouter.RouteListener listener = owner.listener;
        if (listener != null) {
            listener.onHeadsetConnected();
        }
    }
}
