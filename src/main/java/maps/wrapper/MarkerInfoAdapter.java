/*
 * Answers info-window requests from MarkerInfoStub. It asks a MapWrapper.MarkerInfoCallback for
 * the content and wraps the listener's result in an IObjectWrapper to return it.
 */
package maps.wrapper;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.IObjectWrapper;
import internal.MarkerInfoStub;
import remote.MapItemDelegate;

public final class MarkerInfoAdapter extends MarkerInfoStub {

    public final MapWrapper.MarkerInfoCallback listener;

    public MarkerInfoAdapter(MapWrapper mapWrapper, MapWrapper.MarkerInfoCallback listener) {
        this.listener = listener;
    }

    @Override
    public final IObjectWrapper getInfoContents(MapItemDelegate item) {
        return ObjectWrapper.wrap(this.listener.getInfoContents(new model.MapItem(item)));
    }

    @Override
    public final IObjectWrapper getInfoWindow(MapItemDelegate item) {
        // Follows the same path as getInfoContents but calls getInfoWindow; each call wraps a
        // fresh model.MapItem around the delegate.
        return ObjectWrapper.wrap(this.listener.getInfoWindow(new model.MapItem(item)));
    }
}
