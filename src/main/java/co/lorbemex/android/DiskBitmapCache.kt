/*
 * Bitmap filter that submit uses when disk caching is turned off. Instead of judging the bitmap,
 * it deletes any file cached under the key and reports whether a deletion happened.
 */
package co.lorbemex.android

import android.content.Context
import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import java.io.File

class DiskBitmapCache(
        private val context: Context?,
        private val path: String?,
        private val cacheKey: String
) : BitmapFilter {
    override fun isValid(bitmap: Bitmap): Boolean {
        // An extension ending in "jpg" maps to a .jpg file name and anything else to .png; a null
        // path returns false without touching the disk.
        val format = MimeTypeMap.getFileExtensionFromUrl(path ?: return false).let {
            if (it.endsWith("jpg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        }

        val baseDir = context?.cacheDir

        val imageCacheFile = File(
                baseDir,
                if(format == Bitmap.CompressFormat.PNG) {
                    "$cacheKey.png"
                } else {
                    "$cacheKey.jpg"
                }
        )

        return imageCacheFile.exists().takeIf { it }?.run {
            imageCacheFile.delete()
        } ?: false
    }

}
