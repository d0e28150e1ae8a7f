/*
 * Base for models stored as JSON in a file named by the subclass inside
 * SmartActionManager.cacheDirectory. saveToFile serializes the whole object with Uson.
 * loadFromFile reads the file back and copies enabled, completed, title and description into this
 * instance. resetState deletes the file and then writes a fresh one with completed cleared. Read
 * and write failures are swallowed, so callers see only a null load result or an unchanged file.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName
import co.lorbemex.android.commons.libs.uson.Uson
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.Serializable

/**
 * Model to be saved in a file
 */
abstract class FileBackedEntity : Serializable {
    val uson: Uson = Uson.getInstance()

    @SerializedName("completed")
    private var completed: Boolean = false
    @SerializedName("description")
    var description: String? = null
    @SerializedName("enabled")
    private var enabled: Boolean = false
    @SerializedName("title")
    var title: String? = null

    abstract val fileName: String

    abstract val kind: RequestType

    abstract fun isValid(): Boolean

    abstract fun setKey(key: String)

    /**
     * Delete related details and remove completed state
     */
    fun resetState() {
        // Deleting first lets the subclass's onDeleted run before the new state is saved; fields
        // other than completed keep their in-memory values.
        deleteFile()
        completed = false
        saveToFile()
    }

    /**
     * Remove the saved file
     */
    open fun deleteFile() {
        File(SmartActionManager.cacheDirectory, fileName).delete()
        onDeleted()
    }

    abstract fun onDeleted()

    fun isCompleted(): Boolean {
        return completed
    }

    fun saveToFile() {
        try {
            val file = File(SmartActionManager.cacheDirectory, fileName)
            val contents = uson.toJson(this)
            FileWriter(file).use { writer ->
                writer.write(contents)

                writer.flush()
            }
        } catch (ignored: Exception) {
        }

    }

    fun deleteMediaFiles(mediaFiles: List<AttachmentPayload>) {
        val cameraFiles = ArrayList<AttachmentPayload>()
        for (item in mediaFiles) {
            // Only attachments explicitly marked fromCamera are deleted; a null flag counts as not
            // from the camera.
            if (item.fromCamera == true) {
                cameraFiles.add(item)
            }
        }
        for (media in cameraFiles) {
            try {
                val filePath = media.getFile() ?: continue
                File(filePath).delete()
            } catch (ignored: Exception) {
            }

        }
    }

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }

    fun <T : FileBackedEntity> loadFromFile(clazz: Class<T>): T? {
        try {
            val file = File(SmartActionManager.cacheDirectory, fileName)

            val contents: String? = try {
                val message: String = FileReader(file).use { reader -> reader.readText() }
                message
            } catch (e: Exception) {
                null
            }

            // If the read failed, contents is null and is still passed to fromJson; a null model
            // resets enabled and completed to false and title and description to null.
            val loadedModel : T? = uson.fromJson(contents, clazz)
            enabled = loadedModel?.enabled ?: false
            completed = loadedModel?.completed ?: false
            title = loadedModel?.title
            description = loadedModel?.description
            return loadedModel
        } catch (ignored: Exception) {
            return null
        }
    }

}
