package co.lorbemex.android.twilio_call

import android.content.Context
import co.lorbemex.android.modulemanager.common.call.CallAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransport
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportListener
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportState
import co.lorbemex.android.modulemanager.entrypoints.call.FailureReason
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.ConnectOptions
import com.twilio.voice.LogLevel
import com.twilio.voice.Voice

/**
 * Call transport backed by a Twilio Voice call.
 *
 * @property context used for Twilio call creation.
 * @property callId Ujet call ID to supply for Twilio call creation.
 * @property callTransportListener the invoker will be notified for every change onto
 *                                    the state of this transport.
 * @property callAccessTokenFetcher used to fetch Twilio access token for Twilio call creation.
 */
class TwilioCallTransport(
    private val context: Context,
    private val callId: Int,
    private val callTransportListener: CallTransportListener,
    private val callAccessTokenFetcher: CallAccessTokenFetcher,
    private val logger: Logger,
) : CallTransport, Call.Listener {
    /**
     * Voice.setLogLevel is a static setting, so each new transport sets it again for all Twilio
     * calls.
     */
    init {
        Voice.setLogLevel(LogLevel.WARNING)
    }

    /**
     * Set to true while waiting for a response from [callAccessTokenFetcher].
     */
    private var isFetchingAuthToken = false

    /**
     * Handle to the Twilio call. Set once the call has been created.
     */
    private var twilioCall: Call? = null

    /**
     * Set to true while the invoker application has muted the call with [mute].
     */
    private var isMuted: Boolean = false

    /**
     * Set to true when the invoker application called [connect]. Unset as soon
     * as it called [disconnect].
     */
    private var shouldBeConnected: Boolean = false

    /**
     * Holds error code recently provided by [Call.Listener.onConnectFailure] event.
     */
    private var errorCode: Int? = null

    /**
     * Incremented for each token fetch so that only the latest fetch creates a Twilio call.
     */
    private var tokenRequestId = 0

    /**
     * See [CallTransport.getState].
     */
    override fun getState(): CallTransportState =
        if (!shouldBeConnected) {
            CallTransportState.Disconnected
        } else {
            // Connected takes priority over a stored errorCode. errorCode is cleared when
            // connect() starts a new attempt.
            when {
                twilioCall?.state == Call.State.CONNECTED -> CallTransportState.Connected
                errorCode != null -> CallTransportState.Failed(toFailureReason(errorCode!!))
                else -> CallTransportState.Connecting
            }
        }

    override fun connect() {
        // A second connect() while active is ignored, so a transport has at most one token fetch
        // or Twilio call in progress.
        if (shouldBeConnected) {
            logger.w("TwilioCallTransport.connect() called before previous call was disconnected")
            return
        }

        // Set before fetching so the token callback can tell whether disconnect() ran while
        // waiting.
        shouldBeConnected = true
        errorCode = null
        fetchAccessToken(onSuccess = { accessToken ->
            createTwilioCall(accessToken)
        }, onFailure = {
            disconnect()
        })
    }

    override fun disconnect() {
        // onConnectFailure and onDisconnected also call disconnect(). Repeated calls return here
        // without notifying the listener again.
        if (!shouldBeConnected) {
            logger.w("Can't disconnect an already disconnected Twilio call")
            return
        }
        logger.i("Disconnecting Twilio call: ${twilioCall?.sid} (Ujet call ID $callId)")
        // Cleared before the Twilio call is disconnected, so a disconnect() reached later from a
        // Twilio callback returns early.
        shouldBeConnected = false
        isFetchingAuthToken = false
        // Reset so that a later connect() starts unmuted.
        isMuted = false
        twilioCall?.disconnect()
        twilioCall = null
        callTransportListener.onTransportStateChanged(getState())
    }

    private fun fetchAccessToken(onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        // No Twilio call exists yet, so listeners normally receive Connecting here.
        callTransportListener.onTransportStateChanged(getState())
        isFetchingAuthToken = true
        val requestId = ++tokenRequestId
        callAccessTokenFetcher.fetch("",
            { accessToken: String ->
                isFetchingAuthToken = false
                // After disconnect() during the fetch, the late token is dropped and no Twilio
                // call is created.
                if (!shouldBeConnected || requestId != tokenRequestId) {
                    logger.i("Twilio call token fetched, but transport should not be connected anymore")
                    return@fetch
                }
                onSuccess.invoke(accessToken)
            }, {
                isFetchingAuthToken = false
                logger.w("Failed to fetch Twilio call access token")
                onFailure.invoke()
            })
    }

    private fun createTwilioCall(accessToken: String) {
        val connectOptions = ConnectOptions.Builder(accessToken)
            .params(
                mapOf(
                    "call_id" to callId.toString(),
                    "from" to "end_user"
                )
            )
            .build()

        logger.d("Connecting Twilio call for Ujet call ID $callId")
        // Apply a mute requested before the call was created
        twilioCall = Voice.connect(context, connectOptions, this).apply {
            // The qualifier selects this transport's flag rather than the isMuted property of the
            // Twilio Call receiver.
            mute(this@TwilioCallTransport.isMuted)
        }
    }

    override fun mute() {
        logger.i("Muting Twilio call: ${twilioCall?.sid} (Ujet call ID $callId)")
        // Kept even when no call exists yet, so createTwilioCall applies it once the call is
        // created.
        isMuted = true
        twilioCall?.mute(true)
    }

    override fun unMute() {
        logger.i("Un-muting Twilio call: ${twilioCall?.sid} (Ujet call ID $callId)")
        isMuted = false
        twilioCall?.mute(false)
    }

    /**
     * Twilio Voice error codes: 31000 generic error, 31005 connection error, 31009 transport error.
     */
    private fun toFailureReason(errorCode: Int): FailureReason = when (errorCode) {
        31000 -> FailureReason.GENERIC_FAILURE
        31005 -> FailureReason.CONNECTION_FAILURE
        31009 -> FailureReason.TRANSPORT_FAILURE
        else -> FailureReason.UNKNOWN
    }

    override fun onConnectFailure(call: Call, callException: CallException) {
        logger.i("Twilio call failed to connect: ${call.sid} (Ujet call ID $callId), exception message: ${callException.message}")
        // Stored before disconnect(). getState() only reports Failed while shouldBeConnected is
        // true.
        errorCode = callException.errorCode
        callTransportListener.onTransportStateChanged(getState())
        disconnect()
    }

    override fun onRinging(call: Call) {
        logger.i("Twilio call is ringing: ${call.sid} (Ujet call ID $callId)")
    }

    override fun onConnected(call: Call) {
        logger.i("Twilio call is connected: ${call.sid} (Ujet call ID $callId)")
        callTransportListener.onTransportStateChanged(getState())
    }

    /**
     * Unless the Twilio call state is CONNECTED, getState() reports Connecting while reconnecting.
     */
    override fun onReconnecting(call: Call, callException: CallException) {
        logger.i("Twilio call is reconnecting: ${call.sid} (Ujet call ID $callId), exception message: ${callException.message}")
        callTransportListener.onTransportStateChanged(getState())
    }

    override fun onReconnected(call: Call) {
        logger.i("Twilio call reconnected: ${call.sid} (Ujet call ID $callId)")
        callTransportListener.onTransportStateChanged(getState())
    }

    override fun onDisconnected(call: Call, callException: CallException?) {
        logger.i("Twilio call disconnected: ${call.sid} (Ujet call ID $callId), exception message: ${callException?.message}")
        // A hang-up on the Twilio side tears down this transport. If disconnect() already ran,
        // this call is a no-op.
        disconnect()
    }
}
