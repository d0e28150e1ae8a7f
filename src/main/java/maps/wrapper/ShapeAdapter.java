/*
 * Relays the three drag phases from ShapeStub (start, move and end) to the matching
 * MapWrapper.ShapeCallback methods, each time wrapping the MapItemDelegate in a new model.MapItem.
 */
package maps.wrapper;

import internal.ShapeStub;
import remote.MapItemDelegate;

public final class ShapeAdapter extends ShapeStub {
    public final MapWrapper.ShapeCallback listener;
    public ShapeAdapter(MapWrapper mapWrapper, MapWrapper.ShapeCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onDragStart(MapItemDelegate callback) {
        this.listener.onDragStart(new model.MapItem(callback));
    }

    @Override
    public final void onDrag(MapItemDelegate callback) {
        // Each drag step builds a fresh MapItem, so listeners cannot rely on object identity
        // across onDragStart, onDrag and onDragEnd.
        this.listener.onDrag(new model.MapItem(callback));
    }

    @Override
    public final void onDragEnd(MapItemDelegate callback) {
        this.listener.onDragEnd(new model.MapItem(callback));
    }
}
