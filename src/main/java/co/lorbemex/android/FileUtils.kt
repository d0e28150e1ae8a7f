package co.lorbemex.android

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * File helpers for media the SDK caches and uploads.
 */
object FileUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun copyToFile(input: InputStream, file: File) {
        FileOutputStream(file).use { input.copyTo(it) }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyToFile(input: InputStream, path: String) = copyToFile(input, File(path))

    /**
     * Writes [bitmap] as JPEG to a new temp file named after [prefix] in [dir]; null on failure.
     */
    @JvmStatic
    fun saveBitmapToTempFile(dir: File, prefix: String, bitmap: Bitmap): String? {
        return try {
            val file = File.createTempFile(prefix, ".jpg", dir)
            if (!FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }) {
                file.delete()
                return null
            }
            file.absolutePath
        } catch (e: IOException) {
            Logger3.logWarning(e, "Failed to save the bitmap")
            null
        }
    }

    /**
     * Writes [bitmap] as JPEG to [fileName] in [dir]; null on failure.
     */
    @JvmStatic
    fun saveBitmap(dir: File, fileName: String, bitmap: Bitmap): String? {
        return try {
            val file = File(dir, fileName)
            if (!FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }) {
                file.delete()
                return null
            }
            file.absolutePath
        } catch (e: IOException) {
            Logger3.logWarning(e, "Failed to save the bitmap")
            null
        }
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = path != null && File(path).delete()

    /**
     * Whether [path] lies inside [dir].
     */
    @JvmStatic
    fun isFileInDirectory(path: String?, dir: File?): Boolean {
        if (path == null || dir == null) return false
        return File(path).canonicalPath.startsWith(dir.canonicalPath + File.separator)
    }

    /**
     * Bytes in megabytes, to two decimals.
     */
    @JvmStatic
    fun toMegabytes(bytes: Long): BigDecimal =
        BigDecimal(bytes).divide(BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP)

    @JvmStatic
    fun nanosToSeconds(nanos: Long): BigDecimal =
        BigDecimal(nanos).divide(BigDecimal(1_000_000_000L), 2, RoundingMode.HALF_UP)
}
