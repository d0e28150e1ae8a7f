package co.lorbemex.android

import java.io.InputStream

object StreamUtil {
    /**
     * The whole stream as UTF-8 text; "" for a null stream (a response without a body).
     */
    @JvmStatic
    fun read(stream: InputStream?): String = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
}
