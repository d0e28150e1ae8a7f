package co.lorbemex.android

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * Persisted as JSON in attachVideosCache.json with kind VIDEO.
 */
internal class AttachVideosCache : FileBackedEntity() {
    @SerializedName("notified_at")
    var notifiedAt: String? = null
        private set

    /**
     * When this entity is ended
     */
    @SerializedName("ended_at")
    var endedAt: String? = null

    /**
     * Any reason/states of this entity
     */
    @SerializedName("status")
    var status: String? = null
        private set

    /**
     * The type of entity this file is used for
     */
    private var mediaType = RequestType.VIDEO

    /**
     * The name of the local file to save this entity in
     */
    private var cacheFileName = "attachVideosCache.json"

    /**
     * The attached videos
     */
    @SerializedName("videos")
    var videos: MutableList<AttachmentPayload> = ArrayList()

    /**
     * Deleting the entity also deletes the media files of every attached video.
     */
    override fun deleteFile() {
        super.deleteFile()

        deleteMediaFiles(videos)
    }

    override val kind: RequestType
        get() = mediaType

    override val fileName: String
        get() = cacheFileName

    fun cancel(reason: String?) {
        status = "canceled"
    }

    /**
     * Valid only after setKey has stored a non-empty notification time.
     */
    override fun isValid(): Boolean {
        return !notifiedAt.isNullOrEmpty()
    }

    /**
     * Fields are reloaded from the file. If it cannot be loaded, videos becomes an empty list and
     * the other fields become null.
     */
    override fun onDeleted() {
        val cache = loadFromFile(AttachVideosCache::class.java)

        videos = cache?.videos ?: ArrayList()

        notifiedAt = cache?.notifiedAt
        endedAt = cache?.endedAt
        status = cache?.status
    }

    override fun setKey(notifiedTime: String) {
        notifiedAt = notifiedTime
    }

    fun attachMedia(selectedMedia: List<MediaFile>) {
        for (file in selectedMedia) {
            // Every entry whose file equals a selected filename is removed, so duplicates go too.
            videos.removeAll { videoAttachment -> videoAttachment.getFile() == file.filename }
        }
        // Set the request as completed if we have attached at least one video
        setCompleted(!videos.isEmpty())
    }
}
