/*
 * Holds the state of one photo-attachment request that the base class persists to a file. The
 * serialized fields record the status, the notification and end times, and the attached payloads.
 * The overridden properties give the base class the request kind and the cache file name.
 * onDeleted reloads every field from the stored copy. deleteFile removes the stored state and then
 * the media files listed in images.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.libs.uson.SerializedName

class AttachPhotosState : FileBackedEntity() {
    @SerializedName("ended_at")
    private var endedAt: String? = null

    @SerializedName("notified_at")
    private var notifiedAt: String? = null

    @SerializedName("status")
    private var status: String? = null

    @SerializedName("images")
    private var images: MutableList<AttachmentPayload> = ArrayList()
    var mediaType: RequestType = RequestType.PHOTO
    var cacheFileName = "attachPhotosCache.json"
    override val kind: RequestType
        get() = mediaType

    override val fileName: String
        get() = cacheFileName

    fun markCanceled(reason: String?) {
        status = "canceled"
    }

    override fun isValid(): Boolean {
        val notifiedAt = this.notifiedAt
        // Validity depends only on notifiedAt being non-null and non-empty, and setKey is what
        // fills it; the other fields play no part.
        return notifiedAt != null && notifiedAt.length > 0
    }

    public override fun onDeleted() {
        val spState = loadFromFile(
            AttachPhotosState::class.java
        )
        // With no stored copy or a null list, images becomes an empty list so it is never null,
        // while the other fields become null.
        images = if (spState?.images != null) spState.images else ArrayList()
        notifiedAt = spState?.notifiedAt
        endedAt = spState?.endedAt
        status = spState?.status
    }

    fun getEndedAt(): String? {
        return endedAt
    }

    fun getNotifiedAt(): String? {
        return notifiedAt
    }

    fun getStatus(): String? {
        return status
    }

    override fun setKey(notifiedTime: String) {
        notifiedAt = notifiedTime
    }

    fun setEndedAt(endedAt: String?) {
        this.endedAt = endedAt
    }

    var selectedMedia: MutableList<AttachmentPayload>
        get() = images
        set(value) {
            images = value
        }

    public override fun deleteFile() {
        super.deleteFile()
        deleteMediaFiles(images)
    }

    fun attachMedia(selectedMedia: List<MediaFile>) {
        for (file in selectedMedia) {
            // Each given file removes every payload whose getFile equals its filename, so
            // duplicate payloads for one file all go.
            images.removeAll { i -> i.getFile() == file.filename }
        }
        // Completion is true while any payload remains and false once the list is empty.
        setCompleted(!images.isEmpty())
    }
}
