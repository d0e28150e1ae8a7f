/*
 * Keeps bitmaps in one process-wide LRU cache that every instance shares through the companion
 * object, with size counted in kilobytes. An instance acts as a filter: it stores each bitmap it
 * checks under its own key and accepts it. The companion's get, remove and clear work on the same
 * cache, all behind one read-write lock.
 */
package co.lorbemex.android

import android.graphics.Bitmap
import android.util.LruCache
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

internal class BitmapMemoryCache(
    val cacheKey: String
): BitmapFilter {

    override fun isValid(bitmap: Bitmap): Boolean {
        // Put replaces any bitmap already cached under this key, which may evict the least
        // recently used entries.
        cacheLock.write { memoryCache.put(cacheKey, bitmap) }

        return true
    }

    internal companion object {
        // Use 1/8th of the available memory for this memory cache.
        private val maxKb = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 8
        private val memoryCache = object: LruCache<String, Bitmap>(maxKb) {
            // For example, a 4,194,304-byte bitmap counts as 4096 against maxKb.
            override fun sizeOf(key: String, bitmap: Bitmap): Int {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.byteCount / 1024
            }
        }

        fun remove(cacheKey: String): Bitmap? {
            return cacheLock.write { memoryCache.remove(cacheKey) }
        }

        fun get(cacheKey: String): Bitmap? {
            return cacheLock.read { memoryCache.get(cacheKey) }
        }

        fun clear() {
            cacheLock.write { memoryCache.evictAll() }
        }

        private val cacheLock = ReentrantReadWriteLock()

    }
}
