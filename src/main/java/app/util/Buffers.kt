package app.util

import java.nio.ByteBuffer

/** The bytes from this buffer's position to its limit; the position is left unchanged. */
fun ByteBuffer.bufferToBytes(): ByteArray {
    val bytes = ByteArray(remaining())
    duplicate().get(bytes)
    return bytes
}

/** [transform] of each element, as an IntArray. */
inline fun <T> Array<T>.mapToIntArray(transform: (T) -> Int): IntArray = IntArray(size) { transform(this[it]) }
