/*
 * Copies the content behind a Uri into the app cache directory and returns the copy, named
 * baseName plus .jpg or .png. getFile recomputes this on every call, so each call copies the
 * content again and overwrites the same file.
 */
package co.lorbemex.android

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

class UriToCacheFile(val context: Context?, val uri: Uri, val baseName: String?) : FileProvider2 {

    override fun getFile(): File? = cacheFile

    private val cacheFile: File?
        get() {
            val pngOrJpeg: Bitmap.CompressFormat
            // For content URIs the extension comes from the content resolver's MIME type, and for
            // http(s) and file URIs it comes from the URL text. Only an extension ending in jpg
            // picks JPEG, so a URL ending in .jpeg or .webp still gives .png.
            if (uri.scheme == "content") {
                val mimeType = context?.contentResolver?.getType(uri)
                val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                pngOrJpeg = if (ext != null && ext.endsWith("jpg")) {
                    Bitmap.CompressFormat.JPEG
                } else {
                    Bitmap.CompressFormat.PNG
                }
            } else if (uri.scheme?.startsWith("http") == true || uri.scheme == "file") {
                val url = uri.toString()
                val ext = MimeTypeMap.getFileExtensionFromUrl(url)
                pngOrJpeg = if (ext.endsWith("jpg")) {
                    Bitmap.CompressFormat.JPEG
                } else {
                    Bitmap.CompressFormat.PNG
                }
            } else {
                pngOrJpeg = Bitmap.CompressFormat.PNG
            }

            val dir = context?.cacheDir
            val fileName = if (pngOrJpeg == Bitmap.CompressFormat.PNG) "$baseName.png" else "$baseName.jpg"
            val tmp = File(dir, fileName)
            try {
                val input_stream = context?.contentResolver?.openInputStream(uri)
                input_stream?.use { FileUtils.copyToFile(it, tmp) }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // When the copy fails and leaves no file, null is returned; the IOException is only
            // printed.
            return if (tmp.exists()) {
                tmp
            } else {
                null
            }
        }
}
