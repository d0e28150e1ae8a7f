package maps.wrapper;

import android.os.RemoteException;

import internal.MapDelegate;
import internal.MapReadyStub;

public final class MapReadyRelay extends MapReadyStub {

    public final MapReadyListener callback;
    public MapReadyRelay(MapViewDelegate mapViewDelegate, MapReadyListener callback) {
        this.callback = callback;
    }
    @Override
    public final void onMapReady(MapDelegate callback) throws RemoteException {
        // Wraps each received MapDelegate in a new MapWrapper, so repeated ready events yield
        // distinct wrappers.
        this.callback.onMapReady(new MapWrapper(callback));
    }
}
