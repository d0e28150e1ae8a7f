/*
 * Forwards map click positions from MapClickStub to a MapWrapper.MapClickCallback, passing the
 * received LatLng reference through without wrapping it.
 */
package maps.wrapper;

import com.google.android.gms.maps.model.LatLng;

import internal.MapClickStub;

public final class MapClickAdapter extends MapClickStub {
    public final MapWrapper.MapClickCallback listener;

    public MapClickAdapter(MapWrapper mapWrapper, MapWrapper.MapClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapClick(LatLng callback) {
        this.listener.onMapClick(callback);
    }
}
