/*
 * A chat preview built from the latest message text and a UTC timestamp string, exposed as JSON or
 * a map. from() stamps the current time, and both converters write the same two keys.
 */
package co.lorbemex.android.commons.domain.chat.message

import android.annotation.SuppressLint
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatMessage
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * Used to create chat preview data
 */
data class ChatMessagePreview(
    val message: String,
    val timestamp: String
) : ChatMessage {

    private val logger = EntryPointFactory.provideEntryPoint(Logger::class.java)

    /**
     * If put throws, the warning is logged and the object is returned with whatever keys were set
     * before the failure.
     */
    override fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("chat_preview", message)
            json.put("chat_preview_updated_at", timestamp)
        } catch (e: JSONException) {
            logger.w(e, "failed convert message preview to json")
        }

        return json
    }

    /**
     * Uses the same keys as toJson, so both forms carry matching data.
     */
    override fun toMap(): Map<String, Any> {
        return hashMapOf(
            "chat_preview" to message,
            "chat_preview_updated_at" to timestamp
        )
    }

    companion object {
        /**
         * Formats in GMT with a literal Z suffix, e.g. a UTC time of 14:05:09.123 ends in
         * "T14:05:09.123Z".
         */
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }

        /**
         * Create an instance of [ChatMessagePreview] from the given chat message
         *
         * @param message The chat message
         *
         * @return  An instance of [ChatMessagePreview]
         */
        fun from(message: String): ChatMessagePreview {
            // Uses the device's current time, so two previews made at different moments differ
            // only in their timestamps.
            val formattedTimestamp = dateFormat.format(Calendar.getInstance().time)
            return ChatMessagePreview(message, formattedTimestamp)
        }
    }
}
