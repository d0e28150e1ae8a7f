/*
 * Android helpers for the scanner. They check a permission, create a FileProvider URI for a new
 * temp JPEG that the camera can write into, and shrink a captured image in place. compressImageUri
 * reads the whole image into memory. It then decodes it at a reduced sample size and writes JPEG
 * bytes back over the same URI.
 */
package app.scanner.impl

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.mirobex.features.lanvetec.domain.ImageResolveFailedException
import java.io.File

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

fun getImageUri(context: Context): Uri {
    return FileProvider.getUriForFile(
        context,
        "${context.packageName}.provider",
        createTempImageFile(context)
    )
}

private fun createTempImageFile(context: Context): File {
    return File.createTempFile(
        "tmp_image_file",
        ".jpg",
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    ).apply {
        createNewFile()
        deleteOnExit()
    }
}

fun Uri.compressImageUri(context: Context): Uri {
    // If openInputStream returns null, the elvis throws ImageResolveFailedException. The input
    // stream is closed by use before any writing starts.
    context.contentResolver.openInputStream(this)?.use { stream -> stream.readBytes() }?.also {
        writeCompressedBitmap(context, it)
    } ?: throw ImageResolveFailedException()

    // The same URI is returned, and it now holds the recompressed data.
    return this
}

private fun Uri.writeCompressedBitmap(context: Context, byteArray: ByteArray) {
    val opts = BitmapFactory.Options()

    // The first decode reads only the dimensions, so the full bitmap is not allocated just to
    // measure it.
    opts.inJustDecodeBounds = true
    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.count(), opts)
    opts.inSampleSize = calculateSampleSize(opts.outWidth, opts.outHeight)
    opts.inJustDecodeBounds = false

    val resizedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.count(), opts)
    // Writes over the bytes that were just read, as JPEG at quality 100. Only the reduced
    // resolution makes the file smaller.
    context.contentResolver.openOutputStream(this)!!.use { stream ->
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
    }
}

// Sample size that brings the longer side down to about 1000 pixels.
private fun calculateSampleSize(srcWidth: Int, srcHeight: Int): Int {
    val maxSize = 1000
    val aspectRatio = srcWidth.toFloat() / srcHeight

    // Example: a 4000×3000 image gives a ratio of 1.33, so 4000/1000 = 4 and the image decodes at
    // 1000×750. Integer division floors, so a 1999-pixel side gives 1.
    return if (aspectRatio > 1f) {
        (srcWidth / maxSize)
    } else {
        (srcHeight / maxSize)
    }
}
