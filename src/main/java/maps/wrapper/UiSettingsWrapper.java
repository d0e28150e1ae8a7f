/*
 * Holds one IUiSettingsDelegate and exposes ten setters for map UI controls and gestures, plus one
 * getter, isZoomControlsEnabled. Nothing is cached locally: the getter reports whatever the
 * delegate holds, and the setters take effect only through the delegate.
 */
package maps.wrapper;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import com.google.android.gms.maps.internal.IUiSettingsDelegate;

/**
 * Every method forwards to IUiSettingsDelegate and rethrows RemoteException as the unchecked
 * RuntimeRemoteException. Callers therefore need no try blocks, but they must expect runtime
 * failures.
 */
public final class UiSettingsWrapper {
    public final IUiSettingsDelegate delegate;

    /**
     * There is no null check, so a null delegate surfaces as NullPointerException at the first
     * call, not as RuntimeRemoteException.
     */
    public UiSettingsWrapper(IUiSettingsDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Setters do not read the value back; call isZoomControlsEnabled to confirm what the delegate
     * applied.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        try {
            this.delegate.setZoomControlsEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public boolean isZoomControlsEnabled() {
        try {
            // The getter queries the delegate on every call, so its value reflects changes made to
            // the same delegate by any other path.
            return this.delegate.isZoomControlsEnabled();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setCompassEnabled(boolean enabled) {
        try {
            this.delegate.setCompassEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        try {
            this.delegate.setMyLocationButtonEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        try {
            this.delegate.setScrollGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        try {
            this.delegate.setZoomGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        try {
            this.delegate.setTiltGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        try {
            this.delegate.setRotateGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * This is a single remote call; whether it also changes what the individual gesture setters
     * last set is decided by the delegate, not by this class.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        try {
            this.delegate.setAllGesturesEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Like the other setters, this returns nothing to show whether the delegate accepted the
     * change, and this class has no getter for this setting.
     */
    public void setIndoorLevelPickerEnabled(boolean enabled) {
        try {
            this.delegate.setIndoorLevelPickerEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setMapToolbarEnabled(boolean enabled) {
        try {
            this.delegate.setMapToolbarEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
