/*
 * Connects a chat-transport contract to the Twilio Conversations SDK for the one conversation
 * named by channelSid. connect() fetches an access token and builds a ConversationsClient. Once
 * the client finishes synchronizing, the conversation is found among the client's own
 * conversations and joined if needed, and its last messages are replayed to the listener. Outbound
 * messages wait in a queue until the conversation exists and is fully synchronized, and the queue
 * is flushed when the sync change arrives. The shouldBeConnected flag gates nearly every SDK
 * callback, so callbacks that arrive after disconnect() are dropped, and getState() works out the
 * transport state from client, conversation and token-fetch status.
 */
package co.lorbemex.android.twilio_chat

import android.content.Context

import co.lorbemex.android.modulemanager.common.chat.ChatAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatMessage
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransport
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportListener
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportState
import co.lorbemex.android.modulemanager.entrypoints.log.Logger

import com.twilio.conversations.Attributes
import com.twilio.conversations.CallbackListener
import com.twilio.conversations.Conversation
import com.twilio.conversations.Conversation.SynchronizationStatus
import com.twilio.conversations.ConversationListener
import com.twilio.conversations.ConversationsClient
import com.twilio.conversations.ConversationsClientListener
import com.twilio.conversations.ErrorInfo
import com.twilio.conversations.Message
import com.twilio.conversations.Participant
import com.twilio.conversations.StatusListener
import com.twilio.conversations.User
import com.twilio.conversations.extensions.MessageBuilder

import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Registers itself as both client listener and conversation listener, so one instance receives
 * client lifecycle events and events for the conversation it joined.
 */
class TwilioChatTransport<T : ChatMessage>(
    private val context: Context,
    private val channelSid: String,
    private val chatTransportListener: ChatTransportListener<T>,
    private val chatAccessTokenFetcher: ChatAccessTokenFetcher,
    private val logger: Logger
) : ChatTransport<T>, ConversationsClientListener, ConversationListener {
    /**
     * Holds whether the caller wants a connection. connect() sets it and disconnect() clears it,
     * and async SDK or token callbacks check it to ignore work that finishes after a disconnect.
     */
    private var shouldBeConnected: Boolean = false
    /**
     * True only while a token fetch is in flight. With it, getState() reports CONNECTING instead
     * of DISCONNECTED while an existing client sits DISCONNECTED during a token refresh.
     */
    private var isFetchingAuthToken: Boolean = false
    /**
     * Holds outbound messages until the conversation is set and synchronized. cleanConversation()
     * clears it, so messages still queued at disconnect are never sent.
     */
    private val queuedMessagesToSend = ConcurrentLinkedQueue<T>()
    private var conversationsClient: ConversationsClient? = null
    private var conversation: Conversation? = null

    /**
     * The SDK log level is a static setting, so every new instance sets it again for the whole
     * process.
     */
    init {
        ConversationsClient.setLogLevel(ConversationsClient.LogLevel.ERROR)
    }

    /**
     * Publishes the preview as the JSON attributes of the current user's own participant, not as a
     * message. It does nothing unless the conversation is fully synchronized, the client knows its
     * identity and that participant exists.
     */
    override fun sendMessagePreview(chatMessage: ChatMessage) {
        // Only publish a preview once the conversation is fully synchronized
        if (conversation?.synchronizationStatus != SynchronizationStatus.ALL) {
            return
        }

        val chatConversation = conversation ?: return
        val myIdentity = conversationsClient?.myIdentity ?: return
        val participant = chatConversation.getParticipantByIdentity(myIdentity)
        participant?.setAttributes(
            Attributes(chatMessage.toJson()),
            logStatus(logger, "Participant attributes were updated", "Failed to update participant attributes")
        )
    }

    /**
     * The flag must be set before fetchTokenAndConnect(), which returns at once while it is false.
     */
    override fun connect() {
        shouldBeConnected = true
        fetchTokenAndConnect()
    }

    /**
     * Calling it twice is harmless because the second call returns early. The conversation is
     * cleaned before the client is shut down. The flag is cleared before the state is reported, so
     * getState() yields DISCONNECTED: CONNECTED needs a conversation, which is now null, and
     * CONNECTING needs the flag.
     */
    override fun disconnect() {
        if (!shouldBeConnected) {
            logger.d("Can't disconnect an already disconnected Twilio ConversationClient")
            return
        }

        logger.d("Disconnecting Twilio Conversations Client")
        cleanConversation()
        cleanConversationsClient()
        shouldBeConnected = false
        chatTransportListener.onTransportStateChanged(getState())
    }

    private fun cleanConversation() {
        queuedMessagesToSend.clear()
        conversation?.let {
            it.leave(
                logStatus(
                    logger,
                    "Successfully left Twilio conversation",
                    "Failed to leave Twilio conversation: "
                )
            )
            // Listeners are removed right after leave() is requested, so this transport is not
            // told about the leave result beyond the logging callback.
            it.removeAllListeners()
        }
        conversation = null
    }

    private fun cleanConversationsClient() {
        // Removing this listener first keeps shutdown-time client callbacks from reaching this
        // transport.
        conversationsClient?.removeListener(this)
        conversationsClient?.shutdown()
        conversationsClient = null
    }

    /**
     * Creation is asynchronous. The new client is delivered to onConversationClientCreated(),
     * where the flag is checked again because disconnect() may have run in the meantime.
     */
    private fun createConversationClient(accessToken: String) {
        ConversationsClient.create(
            context,
            accessToken,
            ConversationsClient.Properties.newBuilder().createProperties(),
            { client ->
                onConversationClientCreated(client)
            }
        )
    }

    /**
     * If the caller disconnected while the client was being created, the new client is shut down
     * and nothing is stored. If a client is already stored, it is detached and shut down before
     * the new one replaces it.
     */
    private fun onConversationClientCreated(conversationsClient: ConversationsClient) {
        if (shouldBeConnected) {
            logger.i("Created Twilio ConversationsClient")
            if (this.conversationsClient != null) {
                logger.d("Twilio ConversationsClient already exists so shutdown existing client")
                this.conversationsClient?.removeListener(this)
                this.conversationsClient?.shutdown()
            }
            this.conversationsClient = conversationsClient
            this.conversationsClient?.addListener(this)
        } else {
            logger.i("Created Twilio ConversationsClient while isNotFinished == false")
            conversationsClient.shutdown()
        }
    }

    /**
     * An update is applied only to an existing client and only while a connection is wanted. With
     * no client it does nothing.
     */
    private fun updateAccessToken(accessToken: String) {
        if (shouldBeConnected) {
            conversationsClient?.updateToken(
                accessToken,
                logStatus(
                    logger,
                    "Updated Twilio conversations access token",
                    "Failed to update Twilio conversations access token: "
                )
            )
        }
    }

    /**
     * CONNECTED needs all three: the client is CONNECTED, the conversation is fully synchronized
     * and it is JOINED. For example, a CONNECTED client whose conversation is still syncing falls
     * to CONNECTING. With no client yet, connectionState is null, so every inequality holds and a
     * wanted connection reads CONNECTING. A DISCONNECTED client reads CONNECTING only while a
     * token fetch is running, and DISCONNECTED once it ends.
     */
    override fun getState(): ChatTransportState {
        val connectionState = conversationsClient?.connectionState
        return when {
            // Connection made
            connectionState == ConversationsClient.ConnectionState.CONNECTED &&
                conversation?.synchronizationStatus == SynchronizationStatus.ALL &&
                conversation?.status == Conversation.ConversationStatus.JOINED -> ChatTransportState.CONNECTED

            // No connection made yet / reconnecting
            connectionState != ConversationsClient.ConnectionState.ERROR &&
                (connectionState != ConversationsClient.ConnectionState.DISCONNECTED || isFetchingAuthToken) &&
                connectionState != ConversationsClient.ConnectionState.DENIED &&
                connectionState != ConversationsClient.ConnectionState.FATAL_ERROR &&
                shouldBeConnected -> ChatTransportState.CONNECTING

            // Disconnect made or failed to connect
            else -> ChatTransportState.DISCONNECTED
        }
    }

    /**
     * Serves both the first connect and the token-expiry callbacks. The state is reported before
     * fetching so listeners see CONNECTING.
     */
    private fun fetchTokenAndConnect() {
        if (!shouldBeConnected) return

        isFetchingAuthToken = true
        chatTransportListener.onTransportStateChanged(getState())

        // The first argument is passed to the fetcher as is. The success callback either builds
        // the first client or refreshes the token on the current one.
        chatAccessTokenFetcher.fetch(
            "twilio_conversations",
            { token ->
                isFetchingAuthToken = false

                // A disconnect during the fetch discards the token, so no client is created.
                if (!shouldBeConnected) {
                    logger.i("Nexmo chat token fetched, but transport should not be connected anymore")
                    return@fetch
                }

                if (conversationsClient == null) {
                    createConversationClient(token)
                } else {
                    updateAccessToken(token)
                }
            },
            {
                // Token failure tears the transport down through disconnect(), which also reports
                // the new state.
                isFetchingAuthToken = false
                logger.w("Failed to fetch Twilio chat access token")
                disconnect()
            }
        )
    }

    /**
     * Ignored once a connection is no longer wanted. An already joined conversation goes straight
     * to reporting state and loading history. Otherwise it is joined first. An
     * IllegalStateException from adding the listener or reading the status is also handled by
     * trying a join.
     */
    private fun setConversation(conversation: Conversation) {
        if (shouldBeConnected) {
            this.conversation = conversation
            try {
                conversation.addListener(this)
                if (conversation.status == Conversation.ConversationStatus.JOINED) {
                    chatTransportListener.onTransportStateChanged(getState())
                    fetchLastMessages(conversation)
                } else {
                    joinConversation(conversation)
                }
            } catch (e: IllegalStateException) {
                joinConversation(conversation)
            }
        }
    }

    private fun joinConversation(conversation: Conversation) {
        // On success the state is reported again, since JOINED is one of the conditions for
        // CONNECTED.
        conversation.join(object : StatusListener {
            override fun onSuccess() {
                chatTransportListener.onTransportStateChanged(getState())
                fetchLastMessages(conversation)
            }

            override fun onError(errorInfo: ErrorInfo) {
                logger.e("Failed to join conversation ${conversation.sid}: $errorInfo")
                disconnect()
            }
        })
    }

    /**
     * Looks only in the client's own conversation list. If the sid is absent, it only logs, and
     * getState() keeps reporting CONNECTING while the client is connected.
     */
    private fun joinConversation(sid: String) {
        val conversation = conversationsClient?.myConversations?.find { it.sid == sid }
        if (conversation != null) {
            setConversation(conversation)
        } else {
            logger.w("Can't join Twilio conversation. Conversation not found: %s", sid)
        }
    }

    /**
     * Loads up to the 100 most recent messages, only when the conversation is fully synchronized.
     * Each one reaches the listener through notifyMessageReceived(), which checks the flag again.
     */
    private fun fetchLastMessages(conversation: Conversation) {
        if (shouldBeConnected && conversation.synchronizationStatus == SynchronizationStatus.ALL) {
            conversation.getLastMessages(100) {
                logger.d("Last messages: %d", it.size)

                it.forEach { message ->
                    notifyMessageReceived(message)
                }
            }
        }
    }

    /**
     * If the message has no creation date, the current time is reported instead.
     */
    private fun notifyMessageReceived(message: Message) {
        if (shouldBeConnected) {
            chatTransportListener.onMessageReceived(
                message.sid,
                message.body,
                message.author,
                message.dateCreatedAsDate ?: Date(),
                message.messageIndex
            )
        }
    }

    // Status listener that logs the given success message or the error message followed by the error details
    private fun logStatus(logger: Logger, success: String, error: String) = object : StatusListener {
        override fun onSuccess() {
            logger.d(success)
        }

        override fun onError(errorInfo: ErrorInfo) {
            logger.w(error + errorInfo.message)
        }
    }

    /**
     * ChatTransport methods
     */
    override fun send(chatMessage: T) {
        // Three outcomes: dropped silently when no connection is wanted, queued when the
        // conversation is missing or the client is not CONNECTED and synchronized, or sent right
        // away. Queued messages are retried from onConversationSynchronizationChange().
        if (shouldBeConnected) {
            if (conversation == null) {
                logger.w("Queued outbound message as the conversation is not initialized yet")
                queuedMessagesToSend.offer(chatMessage)
            } else {
                if (conversationsClient?.connectionState == ConversationsClient.ConnectionState.CONNECTED &&
                    conversation?.synchronizationStatus == SynchronizationStatus.ALL
                ) {
                    conversation?.let { chatConversation ->
                        val builder = MessageBuilder(chatConversation.prepareMessage())
                        // The body is the message's JSON as a string, while sendMessagePreview()
                        // uses the same JSON as participant attributes.
                        builder.setBody(chatMessage.toJson().toString())

                        // If build() returns null, nothing is sent and no listener is told.
                        builder.build()?.let { message ->
                            message.send(object : CallbackListener<Message> {
                                override fun onSuccess(result: Message) {
                                    logger.v(
                                        "Message sent successfully: sid: %s, timestamp: %s",
                                        result.sid,
                                        result.dateCreated
                                    )
                                    // The send result can arrive after a disconnect, so the
                                    // listener is notified only while a connection is still
                                    // wanted.
                                    if (shouldBeConnected) {
                                        chatTransportListener.onMessageSent(chatMessage)
                                    }
                                }

                                override fun onError(errorInfo: ErrorInfo) {
                                    logger.w(
                                        "Failed to send a message with error %d %s",
                                        errorInfo.code,
                                        errorInfo.message
                                    )
                                    if (shouldBeConnected) {
                                        chatTransportListener.onMessageSendFailed(chatMessage)
                                    }
                                }
                            })
                        }
                    }
                } else {
                    queuedMessagesToSend.offer(chatMessage)
                    logger.d("Queued outbound message as the Conversation is not synchronized yet")
                }
            }
        }
    }

    override fun onTypingStarted() {
        if (shouldBeConnected) {
            // Sends a typing signal only when a conversation is set.
            conversation?.typing()
        }
    }

    override fun onTypingStopped() {}

    /**
     * ConversationListener methods
     */
    override fun onParticipantAdded(participant: Participant) {
        if (shouldBeConnected) {
            logger.d("onParticipantAdded %s", participant.identity)
            // A participant without an identity makes the method return without telling the
            // listener.
            chatTransportListener.onMemberJoined(participant.identity ?: return)
        }
    }

    override fun onParticipantDeleted(participant: Participant) {
        if (shouldBeConnected) {
            logger.d("onParticipantDeleted %s", participant.identity)
            chatTransportListener.onMemberLeft(participant.identity ?: return)
        }
    }

    override fun onParticipantUpdated(participant: Participant, reason: Participant.UpdateReason) {
        if (shouldBeConnected) {
            logger.d("onParticipantUpdated %s by %s", participant.identity, reason)
        }
    }

    override fun onMessageAdded(message: Message) {
        if (shouldBeConnected) {
            logger.d(
                "onMessageAdded with sid: %s, timestamp: %s",
                message.sid,
                message.dateCreated
            )
            notifyMessageReceived(message)
        }
    }

    override fun onMessageUpdated(message: Message, updateReason: Message.UpdateReason) {
        if (shouldBeConnected) {
            logger.d("onMessageUpdated with sid: %s by %s", message.sid, updateReason)
        }
    }

    override fun onMessageDeleted(message: Message) {
        if (shouldBeConnected) {
            logger.d("onMessageDeleted %s", message.sid)
        }
    }

    override fun onNotificationSubscribed() {
        logger.v("onNotificationSubscribed")
    }

    override fun onNotificationFailed(errorInfo: ErrorInfo) {
        logger.v("onNotificationFailed [%d] %s", errorInfo.code, errorInfo.message)
    }

    override fun onConversationSynchronizationChange(conversation: Conversation) {
        if (shouldBeConnected) {
            logger.d(
                "Received onConversationSynchronizationChange callback " +
                    "${conversation.friendlyName} : ${conversation.sid} : ${conversation.synchronizationStatus}"
            )
            // Only the configured conversation flushes the queue. repeat() runs for the size read
            // before the loop, so a message that send() queues again is not polled a second time.
            // For example, with 3 queued messages and a client that is not CONNECTED, each is
            // polled and offered back once, and the loop stops after 3.
            if (conversation.sid == channelSid &&
                conversation.synchronizationStatus == SynchronizationStatus.ALL
            ) {
                // Each message queued now goes back through send(), which checks the connection and
                // sync state again. If the client is not CONNECTED at this point, the message is
                // queued again for a later flush instead of being sent.
                repeat(queuedMessagesToSend.size) {
                    queuedMessagesToSend.poll()?.let {
                        logger.d("Conversation is fully synchronized. Sending queued message: %s", it)
                        send(it)
                    }
                }
            }
        }
    }

    override fun onError(errorInfo: ErrorInfo) {
        logger.w("onError [%d] %s", errorInfo.code, errorInfo.message)
    }

    override fun onConversationUpdated(conversation: Conversation, reason: Conversation.UpdateReason) {
        logger.v("onConversationUpdated %s by %s", conversation.sid, reason)
    }

    override fun onSynchronizationChanged(conversation: Conversation) {
        logger.v("onSynchronizationChanged")
    }

    override fun onTypingStarted(conversation: Conversation, participant: Participant) {
        if (shouldBeConnected) {
            // As with participants, a missing identity skips the listener call.
            chatTransportListener.onTypingStarted(participant.identity ?: return)
        }
    }

    override fun onTypingEnded(conversation: Conversation, participant: Participant) {
        if (shouldBeConnected) {
            chatTransportListener.onTypingEnded(participant.identity ?: return)
        }
    }

    /**
     * ConversationsClientListener methods
     */
    override fun onClientSynchronization(synchronizationStatus: ConversationsClient.SynchronizationStatus) {
        if (shouldBeConnected) {
            logger.d("Received onClientSynchronization callback with status $synchronizationStatus")
            // Client sync completion is the only place the conversation lookup and join start, so
            // a client that never completes sync never reaches CONNECTED.
            if (synchronizationStatus == ConversationsClient.SynchronizationStatus.COMPLETED) {
                joinConversation(channelSid)
            }
        }
    }

    override fun onUserUpdated(user: User, updateReason: User.UpdateReason) {
        logger.v("onUserUpdated %s by %s", user.identity, updateReason)
    }

    override fun onUserSubscribed(user: User) {
        logger.v("onUserSubscribed %s", user.identity)
    }

    override fun onUserUnsubscribed(user: User) {
        logger.v("onUserUnsubscribed %s", user.identity)
    }

    override fun onConversationAdded(conversation: Conversation) {
        logger.v("onConversationAdded %s", conversation.sid)
    }

    override fun onConversationDeleted(conversation: Conversation) {
        logger.v("onConversationDeleted %s", conversation.sid)
    }

    override fun onAddedToConversationNotification(conversationSid: String) {
        logger.v("onAddedToConversationNotification channelSid: [%s]", channelSid)
    }

    override fun onRemovedFromConversationNotification(conversationSid: String) {
        logger.v("onRemovedFromConversationNotification channelSid: [%s]", channelSid)
    }

    override fun onNewMessageNotification(channelSid: String, messageSid: String, messageIndex: Long) {
        logger.v(
            "onNewMessageNotification channelSid: [%s] messageSid: [%s]",
            channelSid,
            messageSid
        )
    }

    override fun onConnectionStateChange(connectionState: ConversationsClient.ConnectionState) {
        logger.d("onConnectionStateChange %s", connectionState.name)
        // Every connection change re-derives the state, including changes that arrive after
        // disconnect(), before the listener is removed.
        chatTransportListener.onTransportStateChanged(getState())
    }

    override fun onTokenAboutToExpire() {
        logger.w("Twilio conversations access token is about to expire")
        // Since a client usually exists by now, fetchTokenAndConnect() refreshes its token instead
        // of creating a new client. After disconnect() it does nothing.
        fetchTokenAndConnect()
    }

    override fun onTokenExpired() {
        logger.w("Twilio conversations access token expired")
        // Same refresh path as the about-to-expire case, and it also sets isFetchingAuthToken, so
        // getState() keeps reporting CONNECTING while a DISCONNECTED client waits for its new
        // token.
        fetchTokenAndConnect()
    }
}
