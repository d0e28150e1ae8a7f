/*
 * Callback through which PanoramaReadyAdapter hands over a PanoramaRef once a Street View panorama
 * is ready.
 */
package maps.wrapper;

import androidx.annotation.NonNull;

public interface PanoramaListener {

    void onPanoramaChanged(@NonNull PanoramaRef panorama);
}
