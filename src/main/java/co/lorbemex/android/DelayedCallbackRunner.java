/*
 * Runnable that reads the router's listener when it runs, not when it is built, and reports a
 * headset disconnect to it, doing nothing if no listener is set.
 */
package co.lorbemex.android;

public final class DelayedCallbackRunner implements Runnable {

    public final BluetoothRouter target;

    public DelayedCallbackRunner(BluetoothRouter target) {
        this.target = target;
    }

    @Override
    public void run() {
        BluetoothRouter.RouteListener listener = target.listener;
        if (listener != null) {
            listener.onHeadsetDisconnected();
        }
    }
}
