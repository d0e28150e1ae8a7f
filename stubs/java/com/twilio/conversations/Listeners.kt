/*
 * Stand-in for Twilio Conversations (com.twilio:conversations-android is not served): the
 * listener and callback types the chat transport implements. See ConversationsClient.kt.
 */
package com.twilio.conversations

fun interface CallbackListener<T> {
    fun onSuccess(result: T)

    fun onError(errorInfo: ErrorInfo) {}
}

interface StatusListener {
    fun onSuccess()

    fun onError(errorInfo: ErrorInfo) {}
}

class ErrorInfo(val code: Int, val message: String) {
    override fun toString(): String = "ErrorInfo($code, $message)"
}

class Attributes(val json: org.json.JSONObject) {
    override fun toString(): String = json.toString()
}

class User(val identity: String?) {
    enum class UpdateReason { FRIENDLY_NAME, ATTRIBUTES, REACHABILITY_ONLINE, REACHABILITY_NOTIFIABLE }
}

interface ConversationListener {
    fun onMessageAdded(message: Message)
    fun onMessageUpdated(message: Message, updateReason: Message.UpdateReason)
    fun onMessageDeleted(message: Message)
    fun onParticipantAdded(participant: Participant)
    fun onParticipantUpdated(participant: Participant, reason: Participant.UpdateReason)
    fun onParticipantDeleted(participant: Participant)
    fun onTypingStarted(conversation: Conversation, participant: Participant)
    fun onTypingEnded(conversation: Conversation, participant: Participant)
    fun onSynchronizationChanged(conversation: Conversation)
}

interface ConversationsClientListener {
    fun onConversationAdded(conversation: Conversation)
    fun onConversationUpdated(conversation: Conversation, reason: Conversation.UpdateReason)
    fun onConversationDeleted(conversation: Conversation)
    fun onConversationSynchronizationChange(conversation: Conversation)
    fun onError(errorInfo: ErrorInfo)
    fun onUserUpdated(user: User, updateReason: User.UpdateReason)
    fun onUserSubscribed(user: User)
    fun onUserUnsubscribed(user: User)
    fun onClientSynchronization(synchronizationStatus: ConversationsClient.SynchronizationStatus)
    fun onNewMessageNotification(channelSid: String, messageSid: String, messageIndex: Long)
    fun onAddedToConversationNotification(conversationSid: String)
    fun onRemovedFromConversationNotification(conversationSid: String)
    fun onNotificationSubscribed()
    fun onNotificationFailed(errorInfo: ErrorInfo)
    fun onConnectionStateChange(connectionState: ConversationsClient.ConnectionState)
    fun onTokenExpired()
    fun onTokenAboutToExpire()
}
