/*
 * File-backed verification state, stored as verificationCache.json under the VERIFY kind. The
 * notification time serves as both the key and the validity test. onDeleted reassigns all four
 * fields from the copy loaded from file.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * File-backed cache of the verification state.
 */
internal class VerificationCache : FileBackedEntity() {

    @SerializedName("verified")
    var isVerified = false

    @SerializedName("notified_at")
    var notifiedAt: String? = null

    @SerializedName("ended_at")
    var endedAt: String? = null

    @SerializedName("status")
    var status: String? = null

    override fun setKey(notifiedTime: String) {
        notifiedAt = notifiedTime
    }

    override val kind: RequestType
        get() = RequestType.VERIFY

    override val fileName: String
        get() = "verificationCache.json"

    override fun isValid(): Boolean {
        // A null or empty notification time makes the entry invalid.
        return notifiedAt != null && notifiedAt!!.isNotEmpty()
    }

    override fun onDeleted() {
        val cache = loadFromFile(VerificationCache::class.java)
        // When no cache is loaded, each field falls back to false or null.
        isVerified = cache != null && cache.isVerified
        notifiedAt = cache?.notifiedAt
        endedAt = cache?.endedAt
        status = cache?.status
    }

    fun markVerified() {
        isVerified = true
    }
}
