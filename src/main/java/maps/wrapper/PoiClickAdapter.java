/*
 * Forwards point-of-interest clicks from PoiClickStub to a MapWrapper.PoiClickCallback, passing
 * the PointOfInterest object through unchanged; any exception from the listener propagates to the
 * caller.
 */
package maps.wrapper;

import android.os.RemoteException;

import com.google.android.gms.maps.model.PointOfInterest;

import internal.PoiClickStub;

public final class PoiClickAdapter extends PoiClickStub {
    public final MapWrapper.PoiClickCallback listener;

    public PoiClickAdapter(MapWrapper mapWrapper, MapWrapper.PoiClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onPoiClick(PointOfInterest pointOfInterest) throws RemoteException {
        this.listener.onPoiClick(pointOfInterest);
    }
}
