/*
 * Keeps audio output on one of three routes, handset earpiece, loudspeaker or Bluetooth SCO
 * headset, and reports each switch to a RouteListener. The constructor calls register(), which
 * asks the Bluetooth adapter for a headset profile proxy and registers a broadcast receiver for
 * SCO audio and headset connection updates. The proxy arrives later through onServiceConnected, so
 * routeToBluetooth cannot succeed until then. The fields route and previousRoute are shared by all
 * three routeTo methods. When SCO drops or the headset service goes away while on Bluetooth, the
 * router goes back to the loudspeaker or the earpiece according to previousRoute. release() stops
 * SCO, unregisters the receiver and closes the proxy.
 */
package co.lorbemex.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.annotation.NonNull;

/**
 * Implementation of Bluetooth audio routing.
 */
public final class BluetoothRouter implements BluetoothProfile.ServiceListener {

    /**
     * Set to null by release(); every routing method returns early, or returns false, when it is
     * null, so routing after release changes nothing.
     */
    public AudioManager audioManager;

    public RouteListener listener;
    public BluetoothHeadset headset;
    public Context context;
    /**
     * Starts as Phone and is changed only by the three routeTo methods; previousRoute is null
     * until the first switch to a different route and is read only when leaving Bluetooth.
     */
    public AudioRoute route;
    public AudioRoute previousRoute;
    /**
     * Updated only from the SCO broadcast, so it can lag behind startBluetoothSco and
     * stopBluetoothSco calls made in this class.
     */
    public int scoState;
    /**
     * Set only at the end of a successful register(); release() uses it because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    public boolean receiverRegistered;
    /**
     * Runs for the actions added in register(); an intent with no action is ignored.
     */
    public BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                    onScoAudioStateUpdated(intent);
                    break;
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    onBluetoothHeadsetConnectionChanged(intent);
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    break;
                default:
                    break;
            }
        }
    };

    public BluetoothRouter(Context context, @NonNull RouteListener listener) {
        // Keeps the application context so the registered receiver and the profile proxy do not
        // hold on to an Activity; release() unregisters from this same context.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.route = AudioRoute.Phone;
        this.listener = listener;
        // Registration starts here, but headset stays null until the profile proxy is delivered to
        // onServiceConnected.
        register();
    }

    /**
     * Maps a headset connection state to a log label; a missing extra read as -1 gives "Invalid:
     * -1".
     */
    public String connectionStateName(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_CONNECTED: {
                return "Connected";
            }
            case BluetoothAdapter.STATE_CONNECTING: {
                return "Connecting";
            }
            case BluetoothAdapter.STATE_DISCONNECTING: {
                return "Disconnecting";
            }
            case BluetoothAdapter.STATE_DISCONNECTED: {
                return "Disconnected";
            }
            default: {
                return "Invalid: " + state;
            }
        }
    }

    private void onBluetoothHeadsetConnectionChanged(Intent intent) {
        // -1 stands in for an absent extra and is logged as "Invalid: -1".
        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
        int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Only a full connect or disconnect schedules a runnable, given this router, to run 1000
        // ms later on the main thread; connecting and disconnecting states are only logged.
        if (state == BluetoothHeadset.STATE_CONNECTED) {
            MainThread.postDelayed(new CallbackRunnable(this), 1000L);
        } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
            MainThread.postDelayed(new DelayedCallbackRunner(this), 1000L);
        }
        Logger3.logDebug("onBluetoothHeadsetConnectionChanged %s %s -> %s",
                device,
                connectionStateName(prevState),
                connectionStateName(state));
    }

    /**
     * Maps an SCO audio state to a log label, with the same "Invalid: n" fallback as
     * connectionStateName.
     */
    public String scoStateName(int state) {
        switch (state) {
            case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                return "Connected";
            case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                return "Connecting";
            case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                return "Disconnected";
            case AudioManager.SCO_AUDIO_STATE_ERROR:
                return "Error";
            default:
                return "Invalid: " + state;
        }
    }

    private void onScoAudioStateUpdated(Intent intent) {
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
        int prevState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
        // Stored before the route decision so that the routeTo call below sees the new state and
        // skips stopBluetoothSco once SCO is reported disconnected.
        scoState = state;

        // Example: Speakerphone, then routeToBluetooth (previousRoute becomes Speakerphone), then
        // SCO disconnects, so routeToSpeakerphone runs; if previousRoute is Phone or null,
        // routeToPhone runs. Off Bluetooth, the update is only logged.
        if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                || state == AudioManager.SCO_AUDIO_STATE_ERROR) {
            if (route == AudioRoute.Bluetooth) {
                if (previousRoute == AudioRoute.Speakerphone) {
                    routeToSpeakerphone();
                } else {
                    routeToPhone();
                }
            }
        }
        Logger3.logDebug("onScoAudioStateUpdated %s -> %s",
                scoStateName(prevState),
                scoStateName(state));
    }

    /**
     * Release the router.
     *
     */
    public void release() {
        // Cleared first so that any callback arriving during or after release notifies no one.
        listener = null;

        if (audioManager != null) {
            // SCO is stopped only if it is not already known to be disconnected.
            if (scoState != AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            audioManager = null;
        }

        if (receiverRegistered) {
            context.unregisterReceiver(scoReceiver);
            receiverRegistered = false;
        }

        // Closes the proxy obtained in register(); with no adapter nothing is closed.
        if (headset != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            }
        }
    }

    /**
     * Test bluetooth headset connection.
     */
    public boolean isHeadsetConnected() {
        // True when the proxy exists and reports at least one connected device.
        return headset != null && headset.getConnectedDevices().size() > 0;
    }

    /**
     * Route an audio to a Bluetooth device.
     */
    public boolean routeToBluetooth() {
        // Needs an audio manager, a proxy and a connected device; otherwise returns false and
        // leaves route, previousRoute and the listener untouched.
        if (audioManager != null && headset != null && isHeadsetConnected()) {
            // SCO is started only when it is neither connected nor connecting, so repeated calls
            // do not restart it; the outcome arrives later as a broadcast.
            if (scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED
                    && scoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                audioManager.startBluetoothSco();
            }

            audioManager.setSpeakerphoneOn(false);
            audioManager.setBluetoothScoOn(true);

            // previousRoute changes only on a real switch: Phone, then Bluetooth, then Bluetooth
            // again keeps previousRoute at Phone.
            if (route != AudioRoute.Bluetooth) {
                previousRoute = route;
            }

            route = AudioRoute.Bluetooth;
            // Read once into a local so the null check and the call use the same reference; the
            // listener is told even when the route did not change.
            RouteListener l = listener;
            if (l != null) {
                l.onRouteChanged(route);
            }

            Logger3.logDebug("Routed an audio to the Bluetooth headset");
            return true;
        }

        return false;
    }

    /**
     * Route an audio to the device built-in speaker, device will allow top volume.
     */
    public void routeToSpeakerphone() {
        if (audioManager == null) {
            return;
        }

        // Unlike SCO stop, setBluetoothScoOn(false) and the speaker switch run whatever scoState
        // says.
        if (scoState != AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            audioManager.stopBluetoothSco();
        }

        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);

        if (route != AudioRoute.Speakerphone) {
            previousRoute = route;
        }

        route = AudioRoute.Speakerphone;
        RouteListener l = listener;
        if (l != null) {
            l.onRouteChanged(route);
        }

        Logger3.logDebug("Routed an audio to the phone speaker as speakerphone mode");
    }

    /**
     * Route an audio to the default phone stream.
     */
    public void routeToPhone() {
        if (audioManager == null) {
            return;
        }

        // Same steps as routeToSpeakerphone, except that the loudspeaker is also switched off,
        // which leaves the default earpiece path.
        if (scoState != AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            audioManager.stopBluetoothSco();
        }

        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);

        if (route != AudioRoute.Phone) {
            previousRoute = route;
        }

        route = AudioRoute.Phone;
        RouteListener l = listener;
        if (l != null) {
            l.onRouteChanged(route);
        }

        Logger3.logDebug("Routed an audio to the phone speaker");
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Only the HEADSET profile is handled; onHeadsetConnected fires only if a device is
        // already connected when the proxy arrives.
        if (profile == BluetoothProfile.HEADSET) {
            headset = (BluetoothHeadset) proxy;
            if (isHeadsetConnected()) {
                RouteListener l = listener;
                if (l != null) {
                    l.onHeadsetConnected();
                }
            }

            Logger3.logDebug("Bluetooth service is connected");
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.HEADSET) {
            Logger3.logDebug("Bluetooth service is disconnected");
            // With headset null, routeToBluetooth returns false; a Bluetooth route falls back
            // exactly as it does on SCO loss.
            headset = null;
            RouteListener l = listener;
            if (l != null) {
                l.onHeadsetDisconnected();
            }
            if (route == AudioRoute.Bluetooth) {
                if (previousRoute == AudioRoute.Speakerphone) {
                    routeToSpeakerphone();
                } else {
                    routeToPhone();
                }
            }
        }
    }

    public void register() {
        // If the platform reports SCO as unusable off-call, neither the proxy nor the receiver is
        // set up, so headset stays null and release() skips unregistering.
        if (audioManager != null && !audioManager.isBluetoothScoAvailableOffCall()) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger3.logWarning("Bluetooth is not available on this device");
            return; // Device does not support Bluetooth
        }

        // Asynchronous: the proxy is delivered to onServiceConnected on this object.
        adapter.getProfileProxy(context, this, BluetoothProfile.HEADSET);
        // The ACL actions are added to the filter but lead to no work in the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(scoReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Bluetooth audio route.
     *
     */
    public enum AudioRoute {
        /**
         * Phone turns both SCO and the loudspeaker off, Speakerphone turns the loudspeaker on, and
         * Bluetooth turns SCO on.
         */
        Phone,
        Speakerphone,
        Bluetooth,
    }

    /**
     * Bluetooth route listener.
     */
    public interface RouteListener {
        /**
         * Called from onServiceConnected, and only when a device is connected at that moment.
         */
        void onHeadsetConnected();

        /**
         * Called from onServiceDisconnected before any fallback route change.
         */
        void onHeadsetDisconnected();

        /**
         * Called after each successful routeTo call, with the new route.
         */
        void onRouteChanged(AudioRoute route);
    }
}
