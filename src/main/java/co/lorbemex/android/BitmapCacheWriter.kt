/*
 * Writes a bitmap into the app cache directory, in a compress format picked from the content type,
 * and passes the filter only when that write happens.
 */
package co.lorbemex.android

import android.content.Context
import android.graphics.Bitmap

internal class BitmapCacheWriter(
    private val context: Context?,
    private val contentType: String?,
    private val filename: String?
) : BitmapFilter {

    override fun isValid(bitmap: Bitmap): Boolean {
        if (contentType == null) {
            return false
        }
        val format = BitmapFileHelper.getCompressFormat(contentType)

        val file = BitmapFileHelper.buildFile(context?.cacheDir, filename, format)
        // An existing file is never overwritten: the save is skipped and the result is false, so
        // only a newly written file passes.
        return !file.exists() && BitmapFileHelper.saveBitmap(bitmap, file, format)
    }

}
