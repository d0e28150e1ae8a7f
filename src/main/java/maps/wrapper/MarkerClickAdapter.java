/*
 * Relays marker events from MarkerStub to a MapWrapper.MarkerCallback, wrapping every
 * MarkerItemDelegate in a new model.MarkerItem before the call.
 */
package maps.wrapper;

import internal.MarkerStub;
import remote.MarkerItemDelegate;

public final class MarkerClickAdapter extends MarkerStub {
    public final MapWrapper.MarkerCallback listener;
    public MarkerClickAdapter(MapWrapper mapWrapper, MapWrapper.MarkerCallback listener) {
        this.listener = listener;
    }
    @Override
    public final void onMarker(MarkerItemDelegate callback) {
        this.listener.onMarker(new model.MarkerItem(callback));
    }
}
