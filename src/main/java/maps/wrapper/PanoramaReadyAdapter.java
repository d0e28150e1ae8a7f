/*
 * Relays onPanoramaReady from PanoramaReadyStub to a PanoramaListener, wrapping the
 * IStreetViewPanoramaDelegate in a new PanoramaRef.
 */
package maps.wrapper;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import internal.PanoramaReadyStub;

public final class PanoramaReadyAdapter extends PanoramaReadyStub {

    public final PanoramaListener listener;

    public PanoramaReadyAdapter(StreetViewFragmentDelegate streetViewFragmentDelegate, PanoramaListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPanoramaReady(IStreetViewPanoramaDelegate callback) throws RemoteException {
        // A null delegate is rejected by PanoramaRef's checkNotNull before the listener runs.
        this.listener.onPanoramaChanged(new PanoramaRef(callback));
    }
}
