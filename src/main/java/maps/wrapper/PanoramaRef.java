package maps.wrapper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

import internal.PanoramaDelegate;

public class PanoramaRef {
    public final PanoramaDelegate delegate;

    public PanoramaRef(@NonNull PanoramaDelegate delegate) {
        // A null delegate throws here, with "delegate" as the message.
        this.delegate = Preconditions.checkNotNull(delegate, "delegate");
    }
}
