/*
 * Adapts an IStreetViewPanoramaViewDelegate to ViewLifecycle in the same way as MapViewDelegate.
 * Lifecycle calls are forwarded to the remote delegate, and onCreate installs the delegate's view
 * as the container's only child. getStreetViewPanoramaAsync wraps a PanoramaListener in a
 * PanoramaReadyAdapter, and RemoteException is rethrown as RuntimeRemoteException throughout.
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
import com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate;

public final class StreetViewFragmentDelegate implements ViewLifecycle {

    public final ViewGroup container;
    public final IStreetViewPanoramaViewDelegate delegate;
    /**
     * The view stays null until onCreate, which replaces it with the delegate's current view each
     * time it runs.
     */
    public View view;

    public StreetViewFragmentDelegate(ViewGroup container, IStreetViewPanoramaViewDelegate delegate) {
        // A null delegate or container is rejected here, and this is also where a null result from
        // newStreetViewPanoramaViewDelegate in StreetViewFragmentHelper fails.
        this.delegate = Preconditions.checkNotNull(delegate);
        this.container = Preconditions.checkNotNull(container);
    }

    public final void getStreetViewPanoramaAsync(PanoramaListener callback) {
        try {
            // Each request gets its own PanoramaReadyAdapter, which produces a new PanoramaRef
            // when the panorama is ready.
            this.delegate.getStreetViewPanoramaAsync(new PanoramaReadyAdapter(this, callback));
        }
        catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            this.delegate.onDestroy();
            return;
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            this.delegate.onPause();
            return;
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            this.delegate.onResume();
            return;
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // The delegate reads and writes bundle2; BundleUtils.transfer moves the state in from
            // bundle before onCreate and back out to it afterwards.
            Bundle bundle2 = new Bundle();
            BundleUtils.transfer(bundle, bundle2);
            this.delegate.onCreate(bundle2);
            BundleUtils.transfer(bundle2, bundle);
            this.view = (View) ObjectWrapper.unwrap(this.delegate.getView());
            // removeAllViews keeps the container down to the one current panorama view across
            // repeated onCreate calls.
            this.container.removeAllViews();
            this.container.addView(this.view);
            return;
        }
        catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
