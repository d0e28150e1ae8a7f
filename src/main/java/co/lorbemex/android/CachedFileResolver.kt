/*
 * Looks up an image already stored in the context's cache directory. The extension of path picks a
 * .jpg or .png suffix for fileName. The file is returned only if it already exists on disk, so
 * nothing is created here.
 */
package co.lorbemex.android

import android.content.Context
import android.graphics.Bitmap
import android.webkit.MimeTypeMap

import java.io.File

class CachedFileResolver(val context: Context?,
                         val path: String?,
                         val fileName: String?) : FileProvider2 {
    override fun getFile(): File? {
        path ?: return null
        val ext = MimeTypeMap.getFileExtensionFromUrl(path)
        // Any extension not ending in "jpg", including none, selects PNG; for example "a/b.jpeg"
        // gives fileName plus ".png".
        val format: Bitmap.CompressFormat = if (ext.endsWith("jpg")) {
            Bitmap.CompressFormat.JPEG
        } else {
            Bitmap.CompressFormat.PNG
        }

        val file = File(context?.cacheDir,
                if (format == Bitmap.CompressFormat.PNG) {
                    fileName + ".png"
                } else {
                    fileName + ".jpg"
                }
        )

        return if (file.exists()) {
            file
        } else {
            null
        }
    }
}
