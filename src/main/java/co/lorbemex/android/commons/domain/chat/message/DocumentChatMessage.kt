/*
 * Base for chat messages that carry a media file shown as a document. It picks a drawable icon
 * from the file's media type and serializes the type, local ID and media ID to JSON. Both
 * constructors pass straight through to MediaChatMessage.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.R
import co.lorbemex.android.commons.domain.MediaFile
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

abstract class DocumentChatMessage : MediaChatMessage {

    constructor(
        localId: Int,
        timestamp: Date,
        uploadMedia: MediaFile
    ) : super(localId, timestamp, uploadMedia)

    constructor(
        localId: Int,
        sid: String,
        timestamp: Date,
        uploadMedia: MediaFile,
        messageIndex: Long
    ) : super(localId, sid, timestamp, uploadMedia, messageIndex)

    val thumbnail: Int
        get() {
            // Video, PDF, audio, PPT, Excel and Doc types get their own icons, and every other
            // type falls back to the generic file icon.
            return when (mediaFile.type) {
                MediaFile.Type.Video -> R.drawable.ujet_file_video
                MediaFile.Type.PDF -> R.drawable.ujet_file_pdf
                MediaFile.Type.Audio -> R.drawable.ujet_file_audio
                MediaFile.Type.PPT -> R.drawable.ujet_file_ppt
                MediaFile.Type.Excel -> R.drawable.ujet_file_excel
                MediaFile.Type.Doc -> R.drawable.ujet_file_doc
                else -> R.drawable.ujet_file_generic
            }
        }

    /**
     * On a JSONException the warning is logged and the partly filled object is returned, so keys
     * after the failing one are missing.
     */
    override fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("type", mediaFile.type)
            json.put("local_id", localId)
            json.put("media_id", mediaFile.mediaId)
        } catch (e: JSONException) {
            logger.w(e, "failed convert document message to json")
        }

        return json
    }
}
