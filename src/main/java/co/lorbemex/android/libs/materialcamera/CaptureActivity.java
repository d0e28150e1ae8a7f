/*
 * Gives the base video capture activity a CaptureFragment as its capture screen.
 */
package co.lorbemex.android.libs.materialcamera;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.lorbemex.android.BaseVideoCaptureActivity;
import co.lorbemex.android.CaptureFragment;

public class CaptureActivity extends BaseVideoCaptureActivity {
    @Override
    @NonNull
    public final Fragment createCaptureFragment() {
        Fragment fragment = new CaptureFragment();
        // Retained so the same fragment instance survives configuration changes such as rotation
        // instead of being recreated.
        fragment.setRetainInstance(true);
        return fragment;
    }
}
