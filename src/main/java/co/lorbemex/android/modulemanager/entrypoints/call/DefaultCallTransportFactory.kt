/*
 * Singleton factory that yields a fresh DefaultCallTransport on each call, identifying itself as
 * "default_call" with version "N/A".
 */
package co.lorbemex.android.modulemanager.entrypoints.call

import android.content.Context
import co.lorbemex.android.modulemanager.common.call.CallAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.log.Logger

object DefaultCallTransportFactory: CallTransportFactory {

    override val transportType: String = "default_call"

    override val transportVersion: String = "N/A"

    /**
     * Uses only logger; context, region, ids, listener and token fetcher are accepted to satisfy
     * the interface and then dropped, so the listener never hears from the result. Kotlin allows
     * the narrower DefaultCallTransport return type on an override.
     */
    override fun createCallTransport(context: Context, region: String?, callId: Int, participantId: Int, callTransportListener: CallTransportListener, callAccessTokenFetcher: CallAccessTokenFetcher, logger: Logger): DefaultCallTransport {
        return DefaultCallTransport(logger)
    }
}
