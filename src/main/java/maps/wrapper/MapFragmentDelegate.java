/*
 * Creates a map view lazily and delivers map-ready callbacks to it. createDelegate stores the
 * DelegateCreatedListener and calls createMap. createMap initializes MapsInitializer, asks the
 * MapsCreator creator for an IMapViewDelegate built from the context and options, and hands a new
 * MapViewDelegate to the listener. getMapAsync calls made before that point wait in
 * pendingCallbacks and are replayed once creation succeeds.
 */
package maps.wrapper;

import com.google.android.gms.maps.MapsInitializer;
import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

import dynamic.DelegateCreatedListener;
import dynamic.LifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import internal.MapsCreator;
import com.google.android.gms.maps.internal.IMapViewDelegate;

public final class MapFragmentDelegate extends LifecycleHelper<MapViewDelegate> {
    public final ViewGroup container;
    public DelegateCreatedListener<MapViewDelegate> listener;
    public final Context context;
    public final GoogleMapOptions options;
    public final List<MapReadyListener> pendingCallbacks = new ArrayList<>();

    /**
     * The parameters are assigned by type: the ViewGroup goes to container, the Context to context
     * and the GoogleMapOptions to options.
     */
    public MapFragmentDelegate(ViewGroup mapFragmentWrapper, Context iObjectWrapper, GoogleMapOptions context) {
        this.container = mapFragmentWrapper;
        this.context = iObjectWrapper;
        this.options = context;
    }

    @Override
    public final void createDelegate(DelegateCreatedListener<MapViewDelegate> listener) {
        this.listener = listener;
        this.createMap();
    }

    public final void createMap() {
        // The method needs a listener to report to, and it does nothing once getDelegate() returns
        // a delegate, so calling it again after creation builds nothing.
        if (this.listener == null || this.getDelegate() != null) return;

        try {
            MapsInitializer.initialize(this.context);
            IMapViewDelegate mapViewDelegate = MapsCreator.getCreator(this.context, null)
                    .newMapViewDelegate(ObjectWrapper.wrap(this.context), this.options);

            // A null delegate returns early and leaves pendingCallbacks untouched, so queued
            // callbacks wait for a later createMap call.
            if (mapViewDelegate == null) return;
            this.listener.onDelegateCreated(new MapViewDelegate(this.container, mapViewDelegate));

            // The replay has to follow onDelegateCreated, because it reads the new delegate back
            // through getDelegate().
            for (MapReadyListener callback :  pendingCallbacks) {
                getDelegate().getMapAsync(callback);
            }
            pendingCallbacks.clear();

        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        } catch (GooglePlayServicesNotAvailableException ignored) {
            // Without Play services the map is simply not created.
        }
    }

    public final void getMapAsync(MapReadyListener callback) {
        if (this.getDelegate() != null) {
            this.getDelegate().getMapAsync(callback);
        } else {
            // Callbacks queued here stay queued if Play services are unavailable, because
            // createMap then ends without replaying them.
            this.pendingCallbacks.add(callback);
        }
    }
}
