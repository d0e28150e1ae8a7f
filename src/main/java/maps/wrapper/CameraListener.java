package maps.wrapper;

import androidx.annotation.NonNull;

public interface CameraListener {

    /**
     * Receives a MapsInitializer.State value, which is annotated as non-null.
     */
    void onCameraChange(@NonNull MapsInitializer.State cameraPosition);
}
