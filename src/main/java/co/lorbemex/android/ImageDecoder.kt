/*
 * Decodes an image file to a bitmap, downsampled by powers of two toward the bounds in
 * decodeOptions and turned upright from EXIF orientation. It can also clip a bitmap to rounded
 * corners. decodeOptions.start serves as the target width and end as the target height.
 */
package co.lorbemex.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.ExifInterface
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

internal class ImageDecoder(private val decodeOptions: Range) {

    fun roundCorners(bitmap: Bitmap, roundPixelSize: Int): Bitmap {
        // Draws a rounded rectangle as a mask on a transparent bitmap of the same size. SRC_IN
        // then keeps source pixels only where the mask was drawn, leaving the corners transparent;
        // roundPixelSize is used as both corner radii.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)

        val r: Float = roundPixelSize.toFloat()
        canvas.drawRoundRect(rectF, r, r, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    fun decodeFile(file: File): Bitmap? {
        var fis: FileInputStream
        try {
            fis = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return null
        }

        val fd: FileDescriptor
        try {
            fd = fis.fd
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        val options = BitmapFactory.Options().apply {
            // If either bound is 0 or below, no sampling is done and the image is decoded at full
            // size.
            if (decodeOptions.start > 0 && decodeOptions.end > 0) {

                inJustDecodeBounds = true
                // A bounds-only pass fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeFileDescriptor(fd, null, this)

                val h = outHeight
                val w = outWidth

                var scale = 1
                if (h > decodeOptions.end || w > decodeOptions.start) {
                    // For a 4000x3000 image with bounds 1000 wide and 750 high, scale goes 1 to 2
                    // to 4 and stops at 4, because 3000/2/4 is 375 and below 750. The decode is
                    // then 1000x750.
                    while (h / 2 / scale >= decodeOptions.end
                            && w / 2 / scale >= decodeOptions.start) {
                        scale = scale shl 1
                    }
                }

                inSampleSize = scale
            }
            // Cleared in every case, so the second decode below produces pixels.
            inJustDecodeBounds = false
        }

        val bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options)
        IoUtils.closeQuietly(fis)

        try {
            val exif = ExifInterface(file.path)
            val exifOrientation: Int = exif.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt() ?: ExifInterface.ORIENTATION_NORMAL
            // Flipped and transposed orientations map to 0, and those bitmaps are returned as
            // decoded.
            val rotationDegree: Int = when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }

            if (rotationDegree == 0) {
                return bitmap
            }

            val matrix = Matrix().apply {
                postRotate(rotationDegree.toFloat())
            }
            // Rotation creates a new bitmap, with filtering on.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: IOException) {
            // If EXIF cannot be read, the bitmap is returned unrotated.
            return bitmap
        }
    }

}
