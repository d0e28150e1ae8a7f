/*
 * Bridges ActivationStub to a MapActivationDelegate. activate wraps the incoming
 * ActivationCallbackDelegate, together with this adapter, in a new MapActivationWrapper before
 * passing it on, and deactivate forwards directly.
 */
package maps.wrapper;

import internal.ActivationCallbackDelegate;
import internal.ActivationStub;

public final class MapActivationAdapter extends ActivationStub {

    public final MapActivationDelegate delegate;
    public MapActivationAdapter(MapWrapper mapWrapper, MapActivationDelegate delegate) {this.delegate = delegate; }

    @Override
    public final void activate(ActivationCallbackDelegate callback) {
        delegate.activate(new MapActivationWrapper(this, callback));
    }

    @Override
    public final void deactivate() {
        delegate.deactivate();
    }
}
