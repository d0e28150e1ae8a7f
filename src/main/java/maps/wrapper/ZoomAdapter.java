/*
 * Forwards the int from ZoomStub's onZoom unchanged to a MapWrapper.ZoomCallback, without any
 * range check or conversion.
 */
package maps.wrapper;

import internal.ZoomStub;

public final class ZoomAdapter extends ZoomStub {
    public final MapWrapper.ZoomCallback listener;
    public ZoomAdapter(MapWrapper mapWrapper, MapWrapper.ZoomCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onZoom(int callback) {
        this.listener.onZoom(callback);
    }
}
