/*
 * Forwards long-press positions from MapLongClickStub to a MapWrapper.MapLongClickCallback,
 * handing over the received LatLng reference without wrapping it.
 */
package maps.wrapper;

import com.google.android.gms.maps.model.LatLng;

import internal.MapLongClickStub;

public final class MapLongClickAdapter extends MapLongClickStub {
    public final MapWrapper.MapLongClickCallback listener;

    public MapLongClickAdapter(MapWrapper mapWrapper, MapWrapper.MapLongClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapLongClick(LatLng callback) {
        this.listener.onMapLongClick(callback);
    }
}
