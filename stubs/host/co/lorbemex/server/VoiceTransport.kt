/*
 * Stands in for the Twilio Voice call transport in tests. Twilio Voice (com.twilio:voice-android)
 * is served, but its connect runs native code that can't load on this JVM, and Twilio's servers
 * can't be had. The SDK picks call transports through its CallTransportFactory entry point, which
 * modules register from META-INF/services (ModuleManager.configure): this module is listed in the
 * test resources, ahead of the Twilio module, under the same provider type, so the SDK's calls
 * connect their audio through the support server stand-in's voice service (CallEndpoints) instead.
 * Like the Twilio transport it fetches the call's access token with the SDK's token fetcher, opens
 * one audio leg with it, reports Connecting, Connected, Failed and Disconnected to the SDK on the
 * main thread, and carries mute to the other side.
 */
package co.lorbemex.server

import android.content.Context
import android.os.Handler
import android.os.Looper
import co.lorbemex.android.modulemanager.Configurable
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.common.call.CallAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransport
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportListener
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportState
import co.lorbemex.android.modulemanager.entrypoints.call.FailureReason
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class VoiceTransportConfigurator : Configurable {
    override fun configure(configurationsMap: Map<String, Any>) {
        EntryPointFactory.registerEntryPoint(CallTransportFactory::class.java, VoiceTransportFactory)
    }
}

object VoiceTransportFactory : CallTransportFactory {
    override val transportType: String = CallEndpoints.VOIP_PROVIDER

    override val transportVersion: String = "stand-in"

    override fun createCallTransport(
        context: Context,
        region: String?,
        callId: Int,
        participantId: Int,
        callTransportListener: CallTransportListener,
        callAccessTokenFetcher: CallAccessTokenFetcher,
        logger: Logger
    ): CallTransport = VoiceTransport(callId, callTransportListener, callAccessTokenFetcher, logger)
}

class VoiceTransport(
    private val callId: Int,
    private val listener: CallTransportListener,
    private val tokenFetcher: CallAccessTokenFetcher,
    private val logger: Logger
) : CallTransport {
    private val main = Handler(Looper.getMainLooper())
    private var shouldBeConnected = false
    private var connected = false
    private var failed = false
    private var muted = false
    private var token: String? = null
    private var legUrl: String? = null

    override fun getState(): CallTransportState = when {
        !shouldBeConnected -> CallTransportState.Disconnected
        connected -> CallTransportState.Connected
        failed -> CallTransportState.Failed(FailureReason.CONNECTION_FAILURE)
        else -> CallTransportState.Connecting
    }

    override fun connect() {
        if (shouldBeConnected) {
            logger.w("Voice transport already connecting or connected")
            return
        }
        shouldBeConnected = true
        failed = false
        listener.onTransportStateChanged(getState())
        tokenFetcher.fetch("", { accessToken ->
            if (shouldBeConnected) open(accessToken)
        }, {
            logger.w("Failed to fetch the voice token")
            disconnect()
        })
    }

    private fun open(accessToken: String) {
        val service = SupportState.decodePayload(accessToken)?.getAsJsonObject("grants")
            ?.getAsJsonObject("voice")?.get("service_url")?.asString
        if (service == null) {
            fail()
            return
        }
        token = accessToken
        val body = JsonObject().apply {
            add("params", JsonObject().apply {
                addProperty("call_id", callId.toString())
                addProperty("from", "end_user")
            })
        }
        thread {
            val leg = request("POST", service + "voice/calls", body)
            main.post {
                if (!shouldBeConnected) return@post
                if (leg == null) {
                    fail()
                } else {
                    legUrl = service + "voice/calls/" + leg.get("sid").asString
                    connected = true
                    listener.onTransportStateChanged(getState())
                    if (muted) sendMute()
                }
            }
        }
    }

    private fun fail() {
        failed = true
        listener.onTransportStateChanged(getState())
        disconnect()
    }

    override fun disconnect() {
        if (!shouldBeConnected) return
        shouldBeConnected = false
        connected = false
        muted = false
        legUrl?.let { url -> thread { request("DELETE", url, null) } }
        legUrl = null
        listener.onTransportStateChanged(getState())
    }

    override fun mute() {
        muted = true
        sendMute()
    }

    override fun unMute() {
        muted = false
        sendMute()
    }

    private fun sendMute() {
        val url = legUrl ?: return
        val body = JsonObject().apply { addProperty("muted", muted) }
        thread { request("POST", "$url/mute", body) }
    }

    /** The JSON answer of a 2xx reply, or null. */
    private fun request(method: String, url: String, body: JsonObject?): JsonObject? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Authorization", "Bearer $token")
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        if (connection.responseCode / 100 == 2) {
            JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
        } else {
            null
        }
    } catch (e: Exception) {
        logger.w(e, "Voice request failed")
        null
    }
}
