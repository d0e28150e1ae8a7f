/*
 * Gives the file at a fixed path, or null when nothing exists there at the time of the call.
 */
package co.lorbemex.android

import java.io.File

class LocalFileProvider(private val path: String) : FileProvider2 {

    override fun getFile(): File? {
        val file = File(path)
        return if (file.exists()) file else null
    }

}
