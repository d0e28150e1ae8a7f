/*
 * Stand-in for Twilio Conversations: wraps a conversation's message builder. See
 * ../ConversationsClient.kt.
 */
package com.twilio.conversations.extensions

import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.Message

class MessageBuilder(private val builder: Conversation.MessageBuilder) {

    fun setBody(body: String): MessageBuilder {
        builder.setBody(body)
        return this
    }

    /** Null while the message has no body. */
    fun build(): UnsentMessage? = if (builder.body == null) null else UnsentMessage(builder)

    class UnsentMessage internal constructor(private val builder: Conversation.MessageBuilder) {
        fun send(listener: CallbackListener<Message>) = builder.buildAndSend(listener)
    }
}
