package co.lorbemex.android

import java.security.MessageDigest

internal object CacheKeyGenerator {
    /**
     * The cache key (and cache file name) of an image path: its MD5 in hex.
     */
    fun hashPath(path: String): String =
        MessageDigest.getInstance("MD5").digest(path.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
