/*
 * Relays ground overlay clicks from GroundOverlayStub to a MapWrapper.GroundOverlayCallback,
 * building a fresh model.MapItem around each MapItemDelegate it receives.
 */
package maps.wrapper;

import internal.GroundOverlayStub;
import remote.MapItemDelegate;

public final class GroundOverlayAdapter extends GroundOverlayStub {

    public final MapWrapper.GroundOverlayCallback listener;

    public GroundOverlayAdapter(MapWrapper mapWrapper, MapWrapper.GroundOverlayCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onGroundOverlayClick(MapItemDelegate item) {
        this.listener.onGroundOverlayClick(new model.MapItem(item));
    }
}
