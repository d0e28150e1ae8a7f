/*
 * Stand-in for Twilio Conversations: a message of a conversation, as the service replacement
 * returns it. See ConversationsClient.kt.
 */
package com.twilio.conversations

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Message internal constructor(json: JSONObject) {
    enum class UpdateReason { BODY, ATTRIBUTES }

    val sid: String = json.optString("sid")
    val author: String = json.optString("author")
    val body: String = json.optString("body")
    val messageIndex: Long = json.optLong("index")

    /** ISO 8601, UTC. */
    val dateCreated: String = json.optString("date_created")

    val attributes: Attributes = Attributes(json.optJSONObject("attributes") ?: JSONObject())

    val dateCreatedAsDate: Date?
        get() = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateCreated)
        } catch (e: java.text.ParseException) {
            null
        }
}
