package maps.wrapper;

import dynamic.ObjectWrapping;
import dynamic.WrappedObject;
import internal.MarkerInfoStub;
import remote.MapItemDelegate;

public final class MarkerInfoAdapter extends MarkerInfoStub {

    public final MapWrapper.MarkerInfoCallback listener;

    public MarkerInfoAdapter(MapWrapper mapWrapper, MapWrapper.MarkerInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    public final WrappedObject getInfoContents(MapItemDelegate item) {
        // The listener's returned object is wrapped for the remote side. getInfoWindow below
        // follows the same path with its own listener method.
        return ObjectWrapping.wrap(this.listener.getInfoContents(new model.MapItem(item)));
    }

    @Override
    public final WrappedObject getInfoWindow(MapItemDelegate item) {
        return ObjectWrapping.wrap(this.listener.getInfoWindow(new model.MapItem(item)));
    }
}
