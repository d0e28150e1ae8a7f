/*
 * Relays ClickStub's onClick to a MapWrapper.ClickCallback, wrapping each
 * remote.ClickedItemDelegate in a new model.ClickedItem before handing it over.
 */
package maps.wrapper;

import internal.ClickStub;

public final class MapReadyAdapter extends ClickStub {
    public final MapWrapper.ClickCallback callback;
    public MapReadyAdapter(MapWrapper mapWrapper, MapWrapper.ClickCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void onClick(remote.ClickedItemDelegate callback) {
        this.callback.onClick(new model.ClickedItem(callback));
    }
}
