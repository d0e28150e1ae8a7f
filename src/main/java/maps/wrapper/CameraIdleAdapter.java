/*
 * Relays onCameraIdle from CameraIdleStub to a MapWrapper.CameraIdleCallback, wrapping the
 * delegate in a new model.MapItem and returning the listener's boolean unchanged to the caller.
 */
package maps.wrapper;

import internal.CameraIdleStub;
import remote.MapItemDelegate;

public final class CameraIdleAdapter extends CameraIdleStub {
    public final MapWrapper.CameraIdleCallback listener;
    public CameraIdleAdapter(MapWrapper mapWrapper, MapWrapper.CameraIdleCallback listener) {
        this.listener = listener;
    }
    @Override
    public final boolean onCameraIdle(MapItemDelegate callback) {
        return this.listener.onCameraIdle(new model.MapItem(callback));
    }
}
