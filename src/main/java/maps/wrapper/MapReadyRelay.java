package maps.wrapper;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import internal.MapReadyStub;

public final class MapReadyRelay extends MapReadyStub {

    public final MapReadyListener callback;
    public MapReadyRelay(MapViewDelegate mapViewDelegate, MapReadyListener callback) {
        this.callback = callback;
    }
    @Override
    public final void onMapReady(IGoogleMapDelegate callback) throws RemoteException {
        // Wraps each received IGoogleMapDelegate in a new MapWrapper, so repeated ready events yield
        // distinct wrappers.
        this.callback.onMapReady(new MapWrapper(callback));
    }
}
