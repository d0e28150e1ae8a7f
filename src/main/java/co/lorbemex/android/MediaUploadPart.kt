/*
 * Describes one upload part: a video gets video/mp4 and a name like videos_7.mp4 from its local
 * id, any other media gets image/jpeg and photos_7.jpg, and the name defaults to "file". Without
 * media, only the given name, caption and message are kept.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.MediaFile

import java.util.Locale

class MediaUploadPart(
        mediaFile: MediaFile? = null,
        fileName: String? = null,
        val caption: String? = null,
        val message: String? = null) {

    /**
     * hasFile is false both without media and when the media has no file.
     */
    val file = mediaFile?.file
    val name: String?
    val mimeType: String?
    val defaultName: String?
    val hasFile = file != null

    init {
        if (mediaFile != null && mediaFile.type == MediaFile.Type.Video) {
            mimeType = "video/mp4"
            defaultName = String.format(Locale.US, "videos_%d.mp4",
                    mediaFile.localId)
            name = fileName ?: "file"
        } else if (mediaFile != null) {
            mimeType = "image/jpeg"
            defaultName = String.format(Locale.US, "photos_%d.jpg",
                    mediaFile.localId)
            name = fileName ?: "file"
        } else {
            mimeType = null
            defaultName = null
            name = fileName
        }
    }
}
