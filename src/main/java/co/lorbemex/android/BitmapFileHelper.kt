/*
 * Helpers for storing bitmaps as files: a hex digest of a path to use as a name, a compress format
 * taken from the path's extension, a writer, and a file builder whose extension matches that
 * format. Using one format for both buildFile and saveBitmap keeps the file name and its contents
 * in agreement.
 */
package co.lorbemex.android

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal object BitmapFileHelper {

    fun hashPath(path: String): String {
        return try {
            val digest = MessageDigest.getInstance("MD5").apply {
                update(path.toByteArray())
            }.digest().map {
                // Each signed byte is masked to 0..255 and padded to two hex digits, so byte -1
                // becomes "ff" and byte 10 becomes "0a".
                Integer.toString(it.toInt().and(0xFF), 16).padStart(2, '0')
            }.reduce { acc, s -> acc + s }

            digest
        } catch (e: NoSuchAlgorithmException) {
            // Falls back to the decimal String.hashCode, which may be negative.
            path.hashCode().toString()
        }
    }

    fun getCompressFormat(path: String): Bitmap.CompressFormat {
        val ext = MimeTypeMap.getFileExtensionFromUrl(path)
        return when {
            // Only an extension ending in "jpg" gives JPEG; "jpeg", "webp" and any other extension
            // give PNG.
            ext.endsWith("jpg") -> Bitmap.CompressFormat.JPEG
            else -> Bitmap.CompressFormat.PNG
        }
    }

    fun saveBitmap(bitmap: Bitmap, file: File, compressFormat: Bitmap.CompressFormat): Boolean {
        return try {
            val written = FileOutputStream(file).use {
                bitmap.compress(compressFormat, 100, it)
            }
            // When compress reports failure, the partly written file is deleted so no broken image
            // is left behind.
            if (!written) {
                file.delete()
                Logger.logDebug("Failed to write a bitmap to file: %s", file.absolutePath)
                return false
            }
            Logger.logDebug("Succeed to write a bitmap to file: %s", file.absolutePath)
            true
        } catch (e: IOException) {
            Logger.logDebug(e, "saveTempFile failed")
            false
        }
    }

    fun buildFile(file: File?, name: String?, compressFormat: Bitmap.CompressFormat): File {
        val fileName = when {
            compressFormat == Bitmap.CompressFormat.PNG ->
                "$name.png"
            else ->
                "$name.jpg"
        }

        return File(file, fileName)
    }
}
