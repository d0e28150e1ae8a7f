/*
 * Converts a camera Image to a Bitmap by producing one byte array of YUV data and passing it, with
 * the image size, to YuvBitmapFactory for RenderScript conversion.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.renderscript.RenderScript
import app.image2.YuvBitmapFactory
import app.image2.YuvPacker
import app.util.bufferToBytes
import app.util.mapToIntArray
import com.getbouncer.scan.framework.exception.ImageTypeNotSupportedException

/**
 * Converts an image into a bitmap.
 *
 * @param renderScript a RenderScript instance with which to process images
 */
fun Image.toBitmap(renderScript: RenderScript): Bitmap {
    return when (format) {
        ImageFormat.YUV_420_888 -> {
            // Planes are passed in order, each with its row and pixel stride, so the packer can
            // combine them into one array.
            val bytes = YuvPacker.pack(
                width,
                height,
                planes.map { it.buffer }.toTypedArray(),
                planes.mapToIntArray { it.rowStride },
                planes.mapToIntArray { it.pixelStride }
            )
            YuvBitmapFactory(width, height, bytes).toBitmap(renderScript)
        }

        ImageFormat.NV21 -> {
            // NV21 data is taken from the first plane alone, without repacking.
            YuvBitmapFactory(width, height, planes[0].buffer.bufferToBytes())
                .toBitmap(renderScript)
        }

        else -> {
            throw ImageTypeNotSupportedException(format)
        }
    }
}
