package maps.wrapper;

import com.google.android.gms.maps.MapsInitializer;
import androidx.annotation.NonNull;

public interface CameraListener {

    /**
     * Receives a MapsInitializer.Renderer value, which is annotated as non-null.
     */
    void onCameraChange(@NonNull MapsInitializer.Renderer cameraPosition);
}
