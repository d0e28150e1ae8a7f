/*
 * Tracks one attachment by its local and remote ids, kind, upload status, local file names and
 * urls. The two factories set the fields at creation. After that, only mediaId and status can be
 * changed from outside, since every other property has a private setter. create is for a local
 * file with an optional thumbnail, and createRemote is for an item known by url whose local name
 * may be missing.
 */
package co.lorbemex.android.commons.domain

import co.lorbemex.android.commons.libs.uson.SerializedName
import java.io.File

class MediaFile {

    @SerializedName("local_id")
    var localId: Int? = null
        private set

    @SerializedName("media_id")
    var mediaId: Int? = null

    @SerializedName("type")
    var type: Type? = null
        private set

    @SerializedName("status")
    var status: Status? = null

    @SerializedName("filename")
    var filename: String? = null
        private set

    @SerializedName("thumbnail_filename")
    var thumbnailFilename: String? = null
        private set

    @SerializedName("url")
    var url: String? = null
        private set

    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null
        private set

    /**
     * Gives the file at filename only when that path exists and is a regular file, and null
     * otherwise, including when filename is null.
     */
    val file: File?
        get() {
            filename?.let {
                val file = File(it)
                if (file.isFile) {
                    return file
                }
            }

            return null
        }

    /**
     * Document.fileType maps unknown type names to Generic rather than failing.
     */
    enum class Type {
        Photo, Video, Screenshot,
        Audio, Doc, Excel, PDF, PPT, Generic
    }

    enum class Status {
        Selected, Pending,
        Uploading, Uploaded,
        Failed
    }

    companion object {

        @JvmStatic
        fun create(
            localId: Int,
            type: Type,
            status: Status,
            filename: String,
            thumbnailFilename: String?
        ): MediaFile {
            return MediaFile().apply {
                this.localId = localId
                this.type = type
                this.status = status
                this.filename = filename
                this.thumbnailFilename = thumbnailFilename
            }
        }

        /**
         * Leaves thumbnailFilename and thumbnailUrl null.
         */
        @JvmStatic
        fun createRemote(
            localId: Int,
            type: Type,
            status: Status,
            filename: String?,
            url: String?
        ): MediaFile {
            return MediaFile().apply {
                this.localId = localId
                this.type = type
                this.status = status
                this.filename = filename
                this.url = url
            }
        }
    }
}
