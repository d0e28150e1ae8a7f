/*
 * Video message from the end user, built only through two factories. createPending makes a message
 * known by local id and timestamp alone, and createSent makes one that also has a sid and message
 * index. toJson serialises only the type, local id and media id, not the file itself.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.MediaFile
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class VideoChatMessage : MediaChatMessage {

    private constructor(
            localId: Int,
            timestamp: Date,
            mediaFile: MediaFile
    ) : super(localId, timestamp, mediaFile)

    private constructor(localId: Int,
                sid: String,
                timestamp: Date,
                mediaFile: MediaFile,
                messageIndex: Long) : super(localId, sid, timestamp, mediaFile, messageIndex)

    /**
     * Returns true unconditionally, on both the pending and the sent construction paths.
     */
    override fun messageByEndUser(): Boolean = true

    /**
     * Read from mediaFile on each access, so it may be null.
     */
    val thumbnailFilename: String?
        get() = mediaFile.thumbnailFilename

    /**
     * Produces keys type "video", local_id and media_id.
     */
    override fun toJson(): JSONObject = JSONObject().apply {
        try {
            put("type", "video")
            put("local_id", localId)
            put("media_id", mediaFile.mediaId)
        } catch (e: JSONException) {
            // If a put fails, the object built so far is returned after the warning.
            logger.w(e, "failed to convert video message to json")
        }
    }

    companion object {
        fun createPending(localId: Int, timestamp: Date, mediaFile: MediaFile) =
            VideoChatMessage(localId, timestamp, mediaFile)

        fun createSent(
            localId: Int,
            sid: String,
            timestamp: Date,
            mediaFile: MediaFile,
            messageIndex: Long
        ): VideoChatMessage = VideoChatMessage(localId, sid, timestamp, mediaFile, messageIndex)
    }
}
