/*
 * Filter that evicts its cache key from the memory cache, then accepts every bitmap.
 */
package co.lorbemex.android

import android.graphics.Bitmap

internal class BitmapCacheEvictor(private val cacheKey: String) : BitmapFilter {

    override fun isValid(bitmap: Bitmap): Boolean {
        BitmapMemoryCache.remove(cacheKey)
        return true
    }
}
