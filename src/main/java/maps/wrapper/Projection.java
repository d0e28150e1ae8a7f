/*
 * Converts between screen Points and geographic LatLng values and fetches the VisibleRegion, all
 * through one IProjectionDelegate. Points cross the delegate boundary wrapped in an IObjectWrapper
 * in both directions, while LatLng and VisibleRegion pass as plain values.
 */
package maps.wrapper;

import android.graphics.Point;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IProjectionDelegate;

/**
 * Thin wrapper over IProjectionDelegate. Every RemoteException is rethrown as the unchecked
 * RuntimeRemoteException.
 */
public final class Projection {

    public final IProjectionDelegate delegate;

    public Projection(IProjectionDelegate delegate) {
        // The delegate is stored without a null check, so a null delegate fails only when a method
        // is called.
        this.delegate = delegate;
    }

    @NonNull
    public LatLng fromScreenLocation(@NonNull Point point) {
        // Rejects a null point locally with NullPointerException before any remote call is made.
        Preconditions.checkNotNull(point);
        try {
            return this.delegate.fromScreenLocation(ObjectWrapper.wrap(point));
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
    }

    @NonNull
    public VisibleRegion getVisibleRegion() {
        try {
            return this.delegate.getVisibleRegion();
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
    }

    @NonNull
    public Point toScreenLocation(@NonNull LatLng latitude) {
        Preconditions.checkNotNull(latitude);
        try {
            // The wrapped result is unwrapped and cast, so a delegate that returns anything other
            // than a Point causes ClassCastException.
            return (Point) ObjectWrapper.unwrap(this.delegate.toScreenLocation(latitude));
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
    }
}
