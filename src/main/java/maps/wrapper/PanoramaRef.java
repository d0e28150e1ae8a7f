/*
 * Holds a non-null IStreetViewPanoramaDelegate in a final field; given null, construction fails in
 * Preconditions.checkNotNull with the message "delegate".
 */
package maps.wrapper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;

public class PanoramaRef {
    public final IStreetViewPanoramaDelegate delegate;

    public PanoramaRef(@NonNull IStreetViewPanoramaDelegate delegate) {
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
    }
}
