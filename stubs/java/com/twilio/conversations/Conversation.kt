/*
 * Stand-in for Twilio Conversations: one conversation. While it has listeners it polls the
 * conversations service replacement for new messages, members and typing, and reports the
 * changes on the main thread. See ConversationsClient.kt.
 */
package com.twilio.conversations

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class Conversation internal constructor(internal val client: ConversationsClient, json: JSONObject) {
    enum class ConversationStatus { JOINED, NOT_PARTICIPATING }
    enum class SynchronizationStatus { NONE, IDENTIFIER, METADATA, ALL, FAILED }
    enum class UpdateReason { STATUS, LAST_MESSAGE, UNIQUE_NAME, FRIENDLY_NAME, ATTRIBUTES }

    val sid: String = json.getString("sid")
    val friendlyName: String = json.optString("friendly_name", sid)

    @Volatile
    var status: ConversationStatus =
        if (json.optBoolean("joined")) ConversationStatus.JOINED else ConversationStatus.NOT_PARTICIPATING
        private set

    /**
     * The status is fixed at ALL in this stub, whereas Twilio's conversation changes its
     * synchronization status as it synchronizes.
     */
    val synchronizationStatus: SynchronizationStatus = SynchronizationStatus.ALL

    private val listeners = CopyOnWriteArrayList<ConversationListener>()
    /** The newest message index already reported; polling reports only later ones. */
    @Volatile
    private var lastIndex: Long = json.optLong("last_message_index", -1)
    private val members = HashMap<String, Participant>()
    private val typing = HashSet<String>()
    private var polling = false

    fun addListener(listener: ConversationListener) {
        listeners.add(listener)
        startPolling()
    }

    fun removeAllListeners() {
        listeners.clear()
    }

    fun join(listener: StatusListener) {
        client.call("POST", "conversations/$sid/participants", JSONObject(), {
            status = ConversationStatus.JOINED
            listener.onSuccess()
        }, listener::onError)
    }

    fun leave(listener: StatusListener) {
        client.call("DELETE", "conversations/$sid/participants", null, {
            status = ConversationStatus.NOT_PARTICIPATING
            listener.onSuccess()
        }, listener::onError)
    }

    fun getLastMessages(count: Int, listener: CallbackListener<List<Message>>) {
        client.call("GET", "conversations/$sid/messages?last=$count", null, { reply ->
            val array = reply.getJSONArray("messages")
            listener.onSuccess((0 until array.length()).map { Message(array.getJSONObject(it)) })
        }, listener::onError)
    }

    fun prepareMessage(): MessageBuilder = MessageBuilder()

    fun typing() {
        client.call("POST", "conversations/$sid/typing", JSONObject(), {}, {})
    }

    /**
     * An identity that is not among the polled members gives a new Participant for it in this
     * stub, unlike Twilio, which returns null for an unknown identity.
     */
    fun getParticipantByIdentity(identity: String): Participant? =
        synchronized(members) { members[identity] } ?: Participant(this, identity)

    inner class MessageBuilder {
        internal var body: String? = null

        fun setBody(body: String): MessageBuilder {
            this.body = body
            return this
        }

        fun buildAndSend(listener: CallbackListener<Message>) {
            client.call("POST", "conversations/$sid/messages", JSONObject().put("body", body), { reply ->
                listener.onSuccess(Message(reply))
            }, listener::onError)
        }
    }

    private fun startPolling() {
        synchronized(this) {
            if (polling) return
            polling = true
        }
        client.schedule(0) { poll() }
    }

    /** One round against the service: new messages, then the members and who is typing. */
    private fun poll() {
        if (listeners.isEmpty() || client.isShutdown) {
            synchronized(this) { polling = false }
            return
        }
        val reply = client.fetch("GET", "conversations/$sid?after=$lastIndex", null)
        if (reply != null) {
            val messages = reply.optJSONArray("messages") ?: JSONArray()
            for (i in 0 until messages.length()) {
                val message = Message(messages.getJSONObject(i))
                if (message.messageIndex <= lastIndex) continue
                lastIndex = message.messageIndex
                client.post { listeners.forEach { it.onMessageAdded(message) } }
            }
            applyParticipants(reply.optJSONArray("participants") ?: JSONArray())
        }
        client.schedule(POLL_INTERVAL_MS) { poll() }
    }

    private fun applyParticipants(array: JSONArray) {
        val now = HashMap<String, Boolean>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            now[item.getString("identity")] = item.optBoolean("typing")
        }
        val added = ArrayList<Participant>()
        val removed = ArrayList<Participant>()
        synchronized(members) {
            for (identity in now.keys) if (identity !in members) {
                members[identity] = Participant(this, identity).also { added.add(it) }
            }
            for (identity in members.keys.toList()) if (identity !in now) {
                removed.add(members.remove(identity)!!)
            }
        }
        added.forEach { p -> client.post { listeners.forEach { it.onParticipantAdded(p) } } }
        removed.forEach { p -> client.post { listeners.forEach { it.onParticipantDeleted(p) } } }
        for ((identity, isTyping) in now) {
            val participant = synchronized(members) { members[identity] } ?: continue
            val changed = synchronized(typing) { if (isTyping) typing.add(identity) else typing.remove(identity) }
            if (changed) client.post {
                listeners.forEach {
                    if (isTyping) it.onTypingStarted(this, participant) else it.onTypingEnded(this, participant)
                }
            }
        }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 250L
    }
}
