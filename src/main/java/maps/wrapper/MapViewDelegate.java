/*
 * Adapts an IMapViewDelegate to ViewLifecycle. Lifecycle calls are forwarded to the remote
 * delegate. onCreate also fetches the delegate's view and installs it as the container's only
 * child. getMapAsync wraps a MapReadyListener in a MapReadyRelay, and any RemoteException surfaces
 * as RuntimeRemoteException.
 */
package maps.wrapper;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import dynamic.ViewLifecycle;
import internal.BundleUtils;
import com.google.android.gms.maps.internal.IMapViewDelegate;

public final class MapViewDelegate implements ViewLifecycle {

    public final ViewGroup container;
    public final IMapViewDelegate delegate;
    /**
     * The view stays null until onCreate has run, and it is set again from the delegate's getView
     * on each onCreate.
     */
    public View view;

    public MapViewDelegate(ViewGroup viewGroup, IMapViewDelegate delegate) {
        // checkNotNull rejects a null delegate or container at construction instead of at the
        // first lifecycle call.
        this.delegate = Preconditions.checkNotNull(delegate);
        this.container = Preconditions.checkNotNull(viewGroup);
    }
    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // The remote delegate gets its own Bundle, which is filled from the caller's bundle
            // through BundleUtils.transfer; after onCreate, bundle2 is transferred back into
            // bundle.
            Bundle bundle2 = new Bundle();
            BundleUtils.transfer(bundle, bundle2);
            this.delegate.onCreate(bundle2);
            BundleUtils.transfer(bundle2, bundle);
            this.view = (View) ObjectWrapper.unwrap(this.delegate.getView());
            // Clearing the container first means a repeated onCreate replaces the previous view
            // instead of adding a second one.
            this.container.removeAllViews();
            this.container.addView(this.view);
            return;
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            this.delegate.onDestroy();
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            this.delegate.onPause();
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            this.delegate.onResume();
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void getMapAsync(MapReadyListener callback) {
        try {
            // Each call creates a new MapReadyRelay, so each listener gets its own relay and, when
            // the map is ready, its own MapWrapper.
            this.delegate.getMapAsync(new MapReadyRelay(this, callback));
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

    }
}
