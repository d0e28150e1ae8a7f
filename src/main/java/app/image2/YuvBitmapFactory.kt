/*
 * Converts NV21 bytes to a Bitmap with RenderScript's YUV-to-RGB intrinsic: the bytes go into a
 * one-dimensional U8 allocation, the script fills a width by height RGBA allocation, and that is
 * copied into a new ARGB_8888 bitmap.
 */
package app.image2

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type

/** Turns an NV21 image of [width] x [height] into an ARGB bitmap. */
@Suppress("DEPRECATION")
class YuvBitmapFactory(private val width: Int, private val height: Int, private val nv21: ByteArray) {

    fun toBitmap(renderScript: RenderScript): Bitmap {
        val script = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))
        // Sized by the array, not the dimensions; a 4 x 2 image as YuvPacker packs it is 8 + 2 * 2
        // * 1 = 12 bytes.
        val input = Allocation.createTyped(
            renderScript, Type.Builder(renderScript, Element.U8(renderScript)).setX(nv21.size).create(), Allocation.USAGE_SCRIPT
        )
        val output = Allocation.createTyped(
            renderScript, Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height).create(), Allocation.USAGE_SCRIPT
        )
        try {
            input.copyFrom(nv21)
            script.setInput(input)
            script.forEach(output)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            output.copyTo(bitmap)
            return bitmap
        } finally {
            // Released in finally so a failing step still frees the allocations and script.
            input.destroy()
            output.destroy()
            script.destroy()
        }
    }
}
