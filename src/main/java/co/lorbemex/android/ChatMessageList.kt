/*
 * Keeps the ordered chat transcript that a message view reads by index, and merges each incoming
 * message according to its kind. New messages arrive through addMessageAsync, which defers
 * applyMessage through MainThread.execute. applyMessage picks a merge rule, updates chatMessages
 * and the end-user and human-agent counters, then calls the single registered listener's
 * onComplete. addIfAbsent is the shared insert step: it drops duplicates by messageSubIndex and
 * re-sorts the list by the messages' natural order.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.domain.chat.message.ChatEndedMessage
import co.lorbemex.android.commons.domain.chat.message.ChatMessageStatus
import co.lorbemex.android.commons.domain.chat.message.EndUserChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentChatMessage
import co.lorbemex.android.commons.domain.chat.message.MediaChatMessage
import co.lorbemex.android.commons.domain.chat.message.TransferFailedMessage
import co.lorbemex.android.commons.domain.chat.message.TransferStartedMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import java.util.TreeSet

internal class ChatMessageList : MessageList {
    /**
     * All messages in the chat list.
     */
    val chatMessages = ArrayList<ChatMessage>()

    private val sortedMessages = TreeSet<ChatMessage>()

    /**
     * Only one listener is held, and addListener replaces any earlier one.
     */
    private var listener: Listener? = null
    internal var historyLoaded = false

    /**
     * Ids of the agents whose messages were published.
     */
    val markedAgents = HashSet<Int>()

    /**
     * These counters are raised by applyMessage on its add paths rather than recomputed from
     * chatMessages, and only this class can change them.
     */
    var endUserCount = 0
        private set
    var humanAgentCount = 0
        private set

    override fun getCount(): Int {
        return chatMessages.size
    }

    override fun getMessage(index: Int): ChatMessage {
        return chatMessages[index]
    }

    fun findMediaMessageByLocalId(localId: Int): MediaChatMessage? {
        // Walks backwards so the most recent media message with that local file id wins; entries
        // that are not media messages, or have no media file, are skipped.
        for (i in chatMessages.indices.reversed()) {
            val message = chatMessages[i] as? MediaChatMessage?
            val localMessageId = message?.mediaFile?.localId
            if (localMessageId != null && localMessageId == localId) {
                return message
            }
        }
        return null
    }

    fun addIfAbsent(message: ChatMessage) {
        // A message counts as a duplicate only when both messages have the same non-null
        // messageSubIndex, so a message whose messageSubIndex is null is always added.
        val candidate = chatMessages.find { m ->
            m.messageSubIndex != null && m.messageSubIndex == message.messageSubIndex
        }

        if (candidate == null) {
            chatMessages.add(message)
        } else {
            return
        }

        // The whole list is re-sorted after each insertion so that index-based reads stay in
        // order; the early return above skips the sort for duplicates.
        chatMessages.sort()
    }

    /**
     * Applies the new chat message to the list asynchronously.
     *
     * @param chatMessage   the chat message
     */
    fun addMessageAsync(chatMessage: ChatMessage) {
        // The list is changed only inside the posted block, so getCount and getMessage do not see
        // the message until MainThread.execute runs it.
        MainThread.execute {
            applyMessage(this, chatMessage)
        }
    }

    override fun addListener(listener: Listener) {
        this.listener = listener
    }

    override fun hasMore(): Boolean {
        return historyLoaded
    }

    /**
     * Applies [message] to [chatList] and notifies the listener.
     *
     * @param message   the chat message
     */
    private fun applyMessage(chatList: ChatMessageList, message: ChatMessage) {
        // A transfer failure removes only the newest TransferStartedMessage, and the failure
        // message itself is never added.
        if (message is TransferFailedMessage) {
            // remove TransferStarted
            for (i in chatList.chatMessages.indices.reversed()) {
                if (chatList.chatMessages[i] is TransferStartedMessage) {
                    chatList.chatMessages.removeAt(i)
                    break
                }
            }
        } else if (message is ChatEndedMessage) {
            val alreadyHasEndMessage = chatList.chatMessages.any { m -> m is ChatEndedMessage }
            // A chat-ended message is added at most once, and never when the configuration hides
            // it.
            if (alreadyHasEndMessage || ServiceProvider.provideConfiguration().hideChatEndedMessage) {
                // do nothing
            } else {
                // add if absent
                chatList.addIfAbsent(message)
            }
        } else if (message is HumanAgentChatMessage) {
            // add if absent
            val sizeBefore = chatList.chatMessages.size
            chatList.addIfAbsent(message)
            // The counter rises only when addIfAbsent actually grew the list, so a duplicate is
            // not counted twice.
            if (chatList.chatMessages.size > sizeBefore) chatList.humanAgentCount += 1
        } else if (message.localId != 0) {
            // has a local id
            val candidate = chatList.chatMessages.findLast { m ->
                m.localId == message.localId
            }

            // The last entry with the same local id decides the case. With no match, the message
            // is added as new. A match still in Sending is updated in place from the incoming
            // message. A match that is Resent or Failed is replaced. A match in any other status
            // is ignored.
            if (candidate == null || candidate.localId == 0) {
                // add if absent
                chatList.addIfAbsent(message)

                if (message is EndUserChatMessage)
                    chatList.endUserCount += 1
                else if (message is HumanAgentChatMessage)
                    chatList.humanAgentCount += 1
            } else if (candidate.messageStatus == ChatMessageStatus.Sending) {
                // update message status
                candidate.apply {
                    messageStatus = message.messageStatus
                    if (message.messageIndex != null) {
                        // The existing index is kept when the incoming message carries none.
                        messageIndex = message.messageIndex
                    }
                    timestamp = message.timestamp
                }

                Logger.logVerbose(
                    "Updated original chat message status: %d %s",
                    candidate.localId, candidate.messageStatus
                )
            } else if (candidate.messageStatus == ChatMessageStatus.Resent ||
                candidate.messageStatus == ChatMessageStatus.Failed
            ) {
                // The old entry is removed first so that addIfAbsent does not treat the
                // replacement as a duplicate of it when both share a messageSubIndex.
                chatList.chatMessages.remove(candidate)

                chatList.addIfAbsent(message)
            } else {
                Logger.logDebug("Ignore message because already sent: %d", candidate.localId)
            }

            // Any end-user message with a local id hides the buttons on every quick-reply message,
            // whichever branch above ran.
            if (message is EndUserChatMessage) {
                chatList.chatMessages.filterIsInstance<VirtualAgentQuickReplyChatMessage>().forEach { chatMessage ->
                    chatMessage.quickReplyButtonsVisible = false
                }
            }
        } else {
            // add if absent
            val sizeBefore = chatList.chatMessages.size
            chatList.addIfAbsent(message)
            // Only end-user messages are counted here, and only if the list grew.
            if (message is EndUserChatMessage && chatList.chatMessages.size > sizeBefore) chatList.endUserCount += 1
        }

        // The listener is called after every message, even when the list did not change.
        chatList.listener?.onComplete()
    }

}
