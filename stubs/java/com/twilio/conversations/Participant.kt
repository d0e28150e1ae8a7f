/*
 * Stand-in for Twilio Conversations: a member of a conversation. See ConversationsClient.kt.
 */
package com.twilio.conversations

import org.json.JSONObject

class Participant internal constructor(
    private val conversation: Conversation,
    val identity: String?
) {
    enum class UpdateReason { ATTRIBUTES, LAST_READ_MESSAGE_INDEX, LAST_READ_TIMESTAMP }

    fun setAttributes(attributes: Attributes, listener: StatusListener) {
        conversation.client.call(
            "POST", "conversations/${conversation.sid}/participants/attributes",
            JSONObject().put("attributes", attributes.json), { listener.onSuccess() }, listener::onError
        )
    }
}
