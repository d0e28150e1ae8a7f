/*
 * Receives a ready MapWrapper; MapViewDelegate.getMapAsync delivers it through MapReadyRelay.
 */
package maps.wrapper;

import androidx.annotation.NonNull;

public interface MapReadyListener {
    public void onMapReady(@NonNull MapWrapper googleMap);
}
