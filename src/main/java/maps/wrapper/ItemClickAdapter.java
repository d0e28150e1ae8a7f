/*
 * Relays item clicks from ItemClickStub to a MapWrapper.ItemClickCallback, wrapping every received
 * MapItemDelegate in a new model.MapItem first.
 */
package maps.wrapper;

import internal.ItemClickStub;
import remote.MapItemDelegate;

public final class ItemClickAdapter extends ItemClickStub {

    public final MapWrapper.ItemClickCallback listener;

    public ItemClickAdapter(MapWrapper mapWrapper, MapWrapper.ItemClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onItemClick(MapItemDelegate item) {
        this.listener.onItemClick(new model.MapItem(item));
    }
}
