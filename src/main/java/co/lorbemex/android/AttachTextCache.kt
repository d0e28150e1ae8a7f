/*
 * Holds a text value together with notified and ended timestamps and a status, as a file-backed
 * entity written to the file named by cacheFileName. The notified time serves as the key, so an
 * instance counts as valid only after setKey is called with a non-empty value. onDeleted reloads
 * all four serialized fields from that file.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

internal class AttachTextCache : FileBackedEntity() {

    //  Need to maintain the text in cache
    @SerializedName(value = "text")
    private var text = ""

    @SerializedName(value = "notified_at")
    private var notifiedAt: String? = null

    @SerializedName(value = "ended_at")
    private var endedAt: String? = null

    @SerializedName(value = "status")
    private var status: String? = null

    var type: RequestType = RequestType.TEXT
    var cacheFileName = "attachTextCache.json"

    override fun setKey(notifiedTime: String) {
        notifiedAt = notifiedTime
    }

    override val kind: RequestType
        get() = type

    override val fileName: String
        get() = cacheFileName

    fun setText(content: String) {
        text = content
    }

    fun setStatus(status: String?) {
        this.status = status
    }

    fun setEndedAt(value: String?) {
        endedAt = value
    }

    fun getText(): String {
        return text
    }

    fun getNotifiedAt(): String? {
        return notifiedAt
    }

    fun getEndedAt(): String? {
        return endedAt
    }

    fun getStatus(): String? {
        return status
    }

    override fun isValid(): Boolean {
        return !notifiedAt.isNullOrEmpty()
    }

    override fun onDeleted() {
        //  Restore the cached values from the file
        val restoredTextCache = loadFromFile(AttachTextCache::class.java)
        // A failed or empty load resets text to an empty string and the other three fields to
        // null; it does not keep the current values.
        text = restoredTextCache?.text ?: ""
        notifiedAt = restoredTextCache?.notifiedAt
        endedAt = restoredTextCache?.endedAt
        status = restoredTextCache?.status
    }
}
