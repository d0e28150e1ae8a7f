/*
 * Creates a Street View panorama view lazily for a fragment. createDelegate records the
 * DelegateCreatedListener and calls createStreetViewPanorama. That method initializes
 * MapsInitializer, obtains an IStreetViewPanoramaViewDelegate from the MapsCreator creator with
 * the context and options, and passes a new StreetViewFragmentDelegate to the listener. Listeners
 * already placed in pendingCallbacks are then replayed on the new delegate, and the list is
 * emptied.
 */
package maps.wrapper;

import com.google.android.gms.maps.MapsInitializer;
import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

import dynamic.DelegateCreatedListener;
import dynamic.LifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import internal.MapsCreator;
import com.google.android.gms.maps.internal.IStreetViewPanoramaViewDelegate;

public final class StreetViewFragmentHelper extends LifecycleHelper<StreetViewFragmentDelegate> {
    public final ViewGroup container;
    public DelegateCreatedListener<StreetViewFragmentDelegate> listener;

    public final Context context;
    public final StreetViewPanoramaOptions options;
    /**
     * The list is public and mutable. Entries added before creation are requested in
     * createStreetViewPanorama; entries added after creation are never read by this class.
     */
    public final List<PanoramaListener> pendingCallbacks = new ArrayList<>();


    public StreetViewFragmentHelper(ViewGroup mapFragmentWrapper, Context context, StreetViewPanoramaOptions options) {
        this.container = mapFragmentWrapper;
        this.context = context;
        this.options = options;
    }

    @Override
    public final void createDelegate(DelegateCreatedListener<StreetViewFragmentDelegate> listener) {
        this.listener = listener;
        this.createStreetViewPanorama();
    }

    public final void createStreetViewPanorama() {
        // The two guards make the call a no-op before createDelegate has run and once a delegate
        // exists, so calling it again after creation builds nothing.
        if (this.listener == null) return;
        if (this.getDelegate() != null) return;

        try {
            MapsInitializer.initialize(this.context);
            IStreetViewPanoramaViewDelegate streetViewDelegate = MapsCreator.getCreator(this.context, null)
                    .newStreetViewPanoramaViewDelegate(ObjectWrapper.wrap(this.context), this.options);
            // No null check happens here; a null streetViewDelegate fails in
            // StreetViewFragmentDelegate's checkNotNull.
            this.listener.onDelegateCreated(new StreetViewFragmentDelegate(this.container, streetViewDelegate));
            // The replay must follow onDelegateCreated, because it reaches the delegate through
            // getDelegate().
            for (PanoramaListener callback :  pendingCallbacks) {
                getDelegate().getStreetViewPanoramaAsync(callback);
            }
            pendingCallbacks.clear();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        } catch (GooglePlayServicesNotAvailableException ignored) {
            // Without Play services the panorama is simply not created.
        }
    }
}
