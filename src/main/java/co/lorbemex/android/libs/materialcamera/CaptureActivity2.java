/*
 * Plays the same role as CaptureActivity, but gives the base video capture activity an
 * InternalCaptureFragment as its capture screen.
 */
package co.lorbemex.android.libs.materialcamera;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.lorbemex.android.BaseVideoCaptureActivity;
import co.lorbemex.android.libs.materialcamera.internal.InternalCaptureFragment;

public class CaptureActivity2 extends BaseVideoCaptureActivity {
    @Override
    @NonNull
    public final Fragment createCaptureFragment() {
        Fragment fragment = new InternalCaptureFragment();
        // Retaining keeps this fragment instance across configuration changes such as rotation
        // rather than recreating it.
        fragment.setRetainInstance(true);
        return fragment;
    }
}
