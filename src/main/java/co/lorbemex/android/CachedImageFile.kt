/*
 * Downloads the image at url into the app cache as fileName plus a .jpg or .png suffix and returns
 * that file. It returns null when url is null, when the download throws an IOException or when no
 * file exists afterwards.
 */
package co.lorbemex.android

import android.content.Context
import android.graphics.Bitmap
import android.webkit.MimeTypeMap

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class CachedImageFile(
    private val context: Context?,
    private val url: String?,
    private val fileName: String?
) : FileProvider2 {

    override fun getFile(): File? {
        if (url == null) {
            return null
        }

        val mimeType = MimeTypeMap.getFileExtensionFromUrl(url)
        // The suffix follows the URL's extension: "photo.jpg" gives JPEG and ".jpg", while any
        // other extension, such as "jpeg" or an empty one, gives ".png"; the format only picks the
        // name.
        val format = if (mimeType.contains("jpg")) {
            Bitmap.CompressFormat.JPEG
        } else {
            Bitmap.CompressFormat.PNG
        }

        val cacheDir = context?.cacheDir
        val name = fileName + if (format == Bitmap.CompressFormat.PNG) ".png" else ".jpg"
        val file = File(cacheDir, name)

        var connection: HttpURLConnection? = null
        try {
            val fileUrl = URL(url)
            connection = fileUrl.openConnection() as HttpURLConnection
            connection.inputStream.use { stream ->
                FileUtils.copyToFile(stream, file)
            }
            return if (file.exists()) file else null
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            connection?.disconnect()
        }

        return null
    }

}
