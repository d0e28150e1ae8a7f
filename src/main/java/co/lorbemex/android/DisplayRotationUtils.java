/*
 * Converts the display's Surface rotation into degrees and computes how far a camera's rotation
 * lies from the display's, with a half-turn flip for back-facing cameras on a sideways display.
 */
package co.lorbemex.android;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public final class DisplayRotationUtils {
    /**
     * Maps 0 or 360 to 180, swaps 90 and 270, and sends any other value, including 180, to 0, so
     * each listed case is a half-turn flip.
     */
    public static int invertRotation(int deltaRotation) {
        switch (deltaRotation) {
            case 0:
            case 360:
                return 180;
            case 90:
                return 270;
            case 270:
                return 90;
            default:
                return 0;
        }
    }

    public static boolean isLandscape(Context context) {
        int rotation = getDisplayRotation(context);
        return rotation == 90 || rotation == 270;
    }

    public static int getRotationDelta(int cameraRotation, int displayRotation, boolean isFacingBack) {
        boolean swappedDimensions = displayRotation == 90 || displayRotation == 270;
        // A display rotation of 0 counts as 360 before subtracting, and the result is then wrapped
        // into 0 to 360. For example, camera 90 and display 0 give 90 minus 360, which is -270 and
        // wraps to 90.
        int delta = cameraRotation - (displayRotation == 0 ? 360 : displayRotation);
        if (delta == 360) {
            delta = 0;
        } else if (delta > 360) {
            while (delta > 360) {
                delta -= 360;
            }
        } else if (delta < 0) {
            while (delta < 0) {
                delta += 360;
            }
        }
        // A display at 90 or 270 with a back-facing camera flips the delta by half a turn. For
        // example, camera 90 and display 90 give 0, which is inverted to 180.
        if (swappedDimensions && isFacingBack) {
            delta = invertRotation(delta);
        }
        return delta;
    }

    public static int getDisplayRotation(Context context) {
        switch (((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

}
