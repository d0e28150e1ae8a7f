package co.lorbemex.android

import android.content.Context
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Helpers of the media capture screens.
 */
object AppUtils {
    /**
     * Whether [color] is light enough that dark text and controls read on it.
     */
    @JvmStatic
    fun isLightColor(color: Int): Boolean {
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return luminance > 0.5
    }

    /**
     * [color] at 80% of its brightness, alpha kept.
     */
    @JvmStatic
    fun darken(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f
        return Color.HSVToColor(Color.alpha(color), hsv)
    }

    /**
     * A duration in milliseconds as m:ss, or h:mm:ss from an hour on; negative counts as 0.
     */
    @JvmStatic
    fun formatDuration(millis: Long): String {
        val total = TimeUnit.MILLISECONDS.toSeconds(millis.coerceAtLeast(0))
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val seconds = total % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    /**
     * Chrome OS devices report "chromium" as brand and manufacturer.
     */
    @JvmStatic
    fun isChromium(): Boolean =
        "chromium".equals(Build.BRAND, ignoreCase = true) && "chromium".equals(Build.MANUFACTURER, ignoreCase = true)

    /**
     * Whether the Camera2 API can capture here: some camera reports more than legacy hardware
     * support. [stillShot] captures need a back camera.
     */
    @JvmStatic
    fun isCameraAvailable(context: Context, stillShot: Boolean): Boolean {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return false
        return try {
            manager.cameraIdList.any { id ->
                val characteristics = manager.getCameraCharacteristics(id)
                val level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                level != null && level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY &&
                    (!stillShot || facing == CameraCharacteristics.LENS_FACING_BACK)
            }
        } catch (e: Exception) {
            Logger3.logWarning(e, "Camera2 is not available")
            false
        }
    }
}
