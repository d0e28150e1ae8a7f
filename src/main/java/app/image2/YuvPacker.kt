package app.image2

import java.nio.ByteBuffer

/** Packs the three planes of a YUV_420_888 image into one NV21 byte array. */
object YuvPacker {
    /**
     * [planes] are Y, U and V; each plane's samples are read with its own row and pixel stride.
     * The result holds the full Y plane, then V and U interleaved at half resolution.
     */
    fun pack(width: Int, height: Int, planes: Array<ByteBuffer>, rowStrides: IntArray, pixelStrides: IntArray): ByteArray {
        val out = ByteArray(width * height + 2 * (width / 2) * (height / 2))
        var pos = 0
        for (row in 0 until height) {
            for (col in 0 until width) {
                out[pos++] = planes[0].get(row * rowStrides[0] + col * pixelStrides[0])
            }
        }
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                out[pos++] = planes[2].get(row * rowStrides[2] + col * pixelStrides[2])
                out[pos++] = planes[1].get(row * rowStrides[1] + col * pixelStrides[1])
            }
        }
        return out
    }
}
