/*
 * Stand-in for Twilio Conversations (com.twilio:conversations-android is not served), with only
 * the members the chat transport calls. It talks plain HTTP to a conversations service: the
 * access token names it (grants.chat.service_url, a claim of the JWT the chat token endpoint
 * issues) and is sent as the bearer; the token's grants.identity is the local identity. The
 * support-server replacement (stubs/host/co/lorbemex/server/ChatEndpoints.kt) serves it.
 * Callbacks run on the main thread; network work on one background thread per client.
 */
package com.twilio.conversations

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ConversationsClient private constructor(
    @Volatile private var token: String,
    private val serviceUrl: String,
    val myIdentity: String
) {
    enum class LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR, SILENT }
    enum class ConnectionState { CONNECTING, CONNECTED, DISCONNECTED, DENIED, ERROR, FATAL_ERROR }
    enum class SynchronizationStatus { STARTED, CONVERSATIONS_COMPLETED, COMPLETED, FAILED }

    class Properties private constructor() {
        class Builder internal constructor() {
            fun createProperties(): Properties = Properties()
        }

        companion object {
            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }
    }

    private val main = Handler(Looper.getMainLooper())
    private val worker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "conversations-client").apply { isDaemon = true }
    }
    private val listeners = CopyOnWriteArrayList<ConversationsClientListener>()

    @Volatile
    var connectionState: ConnectionState = ConnectionState.CONNECTING
        private set

    @Volatile
    var myConversations: List<Conversation> = emptyList()
        private set

    @Volatile
    internal var isShutdown = false
        private set

    fun addListener(listener: ConversationsClientListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ConversationsClientListener) {
        listeners.remove(listener)
    }

    fun updateToken(token: String, listener: StatusListener) {
        this.token = token
        post { listener.onSuccess() }
    }

    fun shutdown() {
        isShutdown = true
        listeners.clear()
        connectionState = ConnectionState.DISCONNECTED
        worker.shutdownNow()
    }

    internal fun post(action: () -> Unit) {
        main.post { if (!isShutdown) action() }
    }

    internal fun schedule(delayMs: Long, action: () -> Unit) {
        if (!isShutdown) worker.schedule(action, delayMs, TimeUnit.MILLISECONDS)
    }

    /** Runs a request on the worker and hands the reply (or the failure) to the main thread. */
    internal fun call(
        method: String,
        path: String,
        body: JSONObject?,
        onSuccess: (JSONObject) -> Unit,
        onError: (ErrorInfo) -> Unit
    ) {
        schedule(0) {
            try {
                val reply = request(method, path, body)
                post { onSuccess(reply) }
            } catch (e: IOException) {
                post { onError(ErrorInfo(0, e.message ?: e.toString())) }
            }
        }
    }

    /** A blocking request on the caller's thread; null when it fails. */
    internal fun fetch(method: String, path: String, body: JSONObject?): JSONObject? = try {
        request(method, path, body)
    } catch (e: IOException) {
        null
    }

    private fun request(method: String, path: String, body: JSONObject?): JSONObject {
        val connection = URL(serviceUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { String(it.readBytes()) } ?: ""
            if (code >= 400) throw IOException("HTTP $code $text")
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        } finally {
            connection.disconnect()
        }
    }

    private fun connect(listener: CallbackListener<ConversationsClient>) {
        schedule(0) {
            try {
                val array = request("GET", "conversations", null).optJSONArray("conversations") ?: JSONArray()
                myConversations = (0 until array.length()).map { Conversation(this, array.getJSONObject(it)) }
                connectionState = ConnectionState.CONNECTED
                post {
                    listener.onSuccess(this)
                    // The listeners added in onSuccess learn that the client is connected, has
                    // loaded the user's conversations, and that each of them is synchronized.
                    post {
                        listeners.forEach { it.onConnectionStateChange(ConnectionState.CONNECTED) }
                        listeners.forEach { it.onClientSynchronization(SynchronizationStatus.COMPLETED) }
                        myConversations.forEach { conversation ->
                            listeners.forEach { it.onConversationSynchronizationChange(conversation) }
                        }
                    }
                }
            } catch (e: IOException) {
                connectionState = ConnectionState.ERROR
                post { listener.onError(ErrorInfo(0, e.message ?: e.toString())) }
            }
        }
    }

    companion object {
        @Volatile
        private var logLevel = LogLevel.ERROR

        @JvmStatic
        fun setLogLevel(level: LogLevel) {
            logLevel = level
        }

        @JvmStatic
        fun getSdkVersion(): String = "stand-in"

        /**
         * Reads the service and identity from the token's grants and connects; a token without
         * them fails with error 20101 (invalid access token).
         */
        @JvmStatic
        fun create(
            context: Context,
            token: String,
            properties: Properties,
            listener: CallbackListener<ConversationsClient>
        ) {
            val grants = try {
                val payload = token.split('.')[1]
                JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
                    .getJSONObject("grants")
            } catch (e: Exception) {
                null
            }
            val serviceUrl = grants?.optJSONObject("chat")?.optString("service_url")
            val identity = grants?.optString("identity")
            if (serviceUrl.isNullOrEmpty() || identity.isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).post { listener.onError(ErrorInfo(20101, "Invalid Access Token")) }
                return
            }
            ConversationsClient(token, serviceUrl, identity).connect(listener)
        }
    }
}
