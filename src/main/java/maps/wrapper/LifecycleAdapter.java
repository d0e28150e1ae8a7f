/*
 * Passes LifecycleStub's onLifecycle call, which takes no arguments, straight through to a
 * MapWrapper.LifecycleCallback without adding checks.
 */
package maps.wrapper;

import internal.LifecycleStub;

public final class LifecycleAdapter extends LifecycleStub {
    public final MapWrapper.LifecycleCallback callback;
    public LifecycleAdapter(MapWrapper mapWrapper, MapWrapper.LifecycleCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void onLifecycle() {
        this.callback.onLifecycle();
    }
}
