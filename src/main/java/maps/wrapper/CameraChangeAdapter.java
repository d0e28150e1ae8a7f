/*
 * Relays CameraMoveStub's onCameraMove to a MapWrapper.CameraMoveCallback, wrapping each
 * CameraMoveInfoDelegate in a new model.CameraMoveInfo on every call.
 */
package maps.wrapper;

import remote.CameraMoveInfoDelegate;

public final class CameraChangeAdapter extends internal.CameraMoveStub {
    public final MapWrapper.CameraMoveCallback listener;
    public CameraChangeAdapter(MapWrapper mapWrapper, MapWrapper.CameraMoveCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onCameraMove(CameraMoveInfoDelegate callback) {
        this.listener.onCameraMove(new model.CameraMoveInfo(callback));
    }
}
