/*
 * Singleton factory that reports a transport type and the Twilio Voice library version. It builds
 * a new `TwilioCallTransport` for every request.
 */
package co.lorbemex.android.twilio_call

import android.content.Context
import co.lorbemex.android.modulemanager.common.call.CallAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransport
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportListener
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import com.twilio.voice.Voice

/**
 * Factory to create instances of the Twilio call transport.
 */
object TwilioCallTransportFactory : CallTransportFactory {
    /**
     * Read from the Twilio Voice library once, when this object is first initialized.
     */
    override val transportVersion: String = Voice.getVersion()

    override val transportType = "voip_provider_twilio"

    /**
     * `region` and `participantId` are accepted but not passed on. Only the context, call id,
     * listener, token fetcher and logger reach the new transport.
     */
    override fun createCallTransport(
        context: Context,
        region: String?,
        callId: Int,
        participantId: Int,
        callTransportListener: CallTransportListener,
        callAccessTokenFetcher: CallAccessTokenFetcher,
        logger: Logger
    ): CallTransport {
        return TwilioCallTransport(context, callId, callTransportListener, callAccessTokenFetcher, logger)
    }
}
