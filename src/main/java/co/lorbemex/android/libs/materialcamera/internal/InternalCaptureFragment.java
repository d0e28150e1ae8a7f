package co.lorbemex.android.libs.materialcamera.internal;

import co.lorbemex.android.CaptureFragment;

/**
 * The capture screen of CaptureActivity2 (chosen when the device reports a full camera2 camera).
 * It records through the same camera API as CaptureFragment, which such devices also serve.
 */
public class InternalCaptureFragment extends CaptureFragment {
}
