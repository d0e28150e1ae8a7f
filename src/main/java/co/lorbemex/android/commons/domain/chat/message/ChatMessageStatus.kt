package co.lorbemex.android.commons.domain.chat.message

/**
 * Delivery state of a chat message sent by the end user.
 */
enum class ChatMessageStatus {
    Sending,
    Sent,
    Failed,
    Resent
}
