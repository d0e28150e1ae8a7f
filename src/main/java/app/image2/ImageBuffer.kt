/*
 * Packs an Android Bitmap into a direct ByteBuffer of normalized RGB floats, alongside its width
 * and height. Both secondary constructors route the bitmap through toBuffer, which reads packed
 * ARGB pixels, ignores alpha and writes (channel − mean) / std for red, green and blue in that
 * order. Filling leaves the buffer position at its end, so callers read from the start by calling
 * rewindBuffer first.
 */
package app.image2

import android.graphics.Bitmap
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

class ImageBuffer(val width: Int, val height: Int, val imageData: ByteBuffer) {

    /**
     * Uses the same mean and std for all three channels.
     */
    constructor(bitmap: Bitmap, mean: Float, std: Float) : this(
        bitmap = bitmap,
        mean = ImageTransformValues(
            red = mean,
            green = mean,
            blue = mean
        ),
        std = ImageTransformValues(
            red = std,
            green = std,
            blue = std
        )
    )

    constructor(bitmap: Bitmap, mean: ImageTransformValues, std: ImageTransformValues) : this(
        width = bitmap.width,
        height = bitmap.height,
        imageData = toBuffer(
            bitmap = bitmap,
            mean = mean,
            std = std
        )
    )

    companion object {
        private fun toBuffer(bitmap: Bitmap, mean: ImageTransformValues, std: ImageTransformValues): ByteBuffer {
            val intValues = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) // extract Bitmap pixel data into intValues

            // three float channels (RGB) of four bytes each per pixel
            val imageData = ByteBuffer.allocateDirect(1 * bitmap.width * bitmap.height * 3 * 4)
            imageData.order(ByteOrder.nativeOrder()) // uses native byte order

            for (i in intValues.indices) {

                val value = intValues[i]

                // Red is bits 16–23; pixel 0xFF102030 with mean 0 and std 1 writes 16.0, then 32.0
                // and 48.0.
                imageData.putFloat((value shr 16 and 0xFF).toFloat().minus(mean.red).div(std.red))
                imageData.putFloat((value shr 8 and 0xFF).toFloat().minus(mean.green).div(std.green))
                imageData.putFloat((value and 0xFF).toFloat().minus(mean.blue).div(std.blue))
            }
            return imageData
        }
    }

    fun rewindBuffer(): ByteBuffer {
        return (imageData as Buffer).rewind() as ByteBuffer
    }

}
