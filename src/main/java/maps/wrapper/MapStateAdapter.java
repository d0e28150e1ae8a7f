/*
 * Passes StateStub's onState call, which takes no arguments, unchanged to a
 * MapWrapper.StateCallback, the only thing the adapter holds.
 */
package maps.wrapper;

import internal.StateStub;

public final class MapStateAdapter extends StateStub {

    public final MapWrapper.StateCallback callback;
    public MapStateAdapter(MapWrapper mapWrapper, MapWrapper.StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onState() {
        this.callback.onState();
    }
}
