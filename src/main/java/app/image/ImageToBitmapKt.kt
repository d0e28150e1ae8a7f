package app.image

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.renderscript.RenderScript
import app.image2.YuvBitmapFactory
import app.image2.YuvPacker
import app.util.bufferToBytes
import app.util.mapToIntArray
import b0.o1_2
import com.getbouncer.scan.framework.exception.ImageTypeNotSupportedException

/**
 * Converts an image into a bitmap.
 *
 * @param renderScript a RenderScript instance with which to process images
 */
fun o1_2.toBitmap(renderScript: RenderScript): Bitmap {
    // Only YUV_420_888 and NV21 are converted; any other format throws.
    return when (format) {
        ImageFormat.YUV_420_888 -> {
            // Multi-plane YUV is first packed into one byte array from every plane.
            val bytes = YuvPacker.pack(
                e(),
                d(),
                I0().map { it.f() }.toTypedArray(),
                I0().mapToIntArray { it.g() },
                I0().mapToIntArray { it.h() }
            )
            YuvBitmapFactory(e(), d(), bytes).toBitmap(renderScript)
        }

        ImageFormat.NV21 -> {
            // NV21 uses only the first plane's buffer, copied out as bytes.
            YuvBitmapFactory(e(), d(), I0()[0].f().bufferToBytes())
                .toBitmap(renderScript)
        }

        else -> {
            throw ImageTypeNotSupportedException(format)
        }
    }
}
