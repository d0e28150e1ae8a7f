/*
 * Outgoing notification event. toJson writes type "noti" and the event name, plus a detail object
 * only when one is given.
 */
package co.lorbemex.android.commons.domain.chat.message

import co.lorbemex.android.commons.domain.chat.message.base.SendableChatMessage
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class SendableNotificationMessage(
        localId: Int,
        timestamp: Date,
        private val event: String,
        private val detail: JSONObject? = null
) : SendableChatMessage(localId, timestamp) {
    override fun toJson(): JSONObject = JSONObject().apply {
        try {
            put("type", "noti")
            put("event", event)

            // When detail is null, the key is left out entirely rather than written as null.
            detail?.let {
                put("detail", it)
            }
        } catch (e: JSONException) {
            // On failure the partly filled object is still returned after the warning.
            logger.w(e, "failed convert notification message to json")
        }
    }
}
