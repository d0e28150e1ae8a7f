package co.lorbemex.android

import java.io.Closeable
import java.io.IOException

object IoUtils {
    /**
     * Closes [closeable], ignoring a null and any failure to close.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        } catch (ignored: RuntimeException) {
        }
    }

    @JvmStatic
    fun close(closeable: Closeable?) = closeQuietly(closeable)
}
