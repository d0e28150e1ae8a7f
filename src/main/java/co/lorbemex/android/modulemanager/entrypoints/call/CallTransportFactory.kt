/*
 * Declares how a call transport is built: an implementation names itself through transportType and
 * transportVersion and turns a context, an optional region, numeric call and participant ids, a
 * listener, a token fetcher and a logger into a CallTransport.
 */
package co.lorbemex.android.modulemanager.entrypoints.call

import android.content.Context
import co.lorbemex.android.modulemanager.common.call.CallAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.log.Logger

interface CallTransportFactory {

    val transportType: String

    val transportVersion: String

    fun createCallTransport(
            context: Context,
            region: String?,
            callId: Int,
            participantId: Int,
            callTransportListener: CallTransportListener,
            callAccessTokenFetcher: CallAccessTokenFetcher,
            logger: Logger
    ): CallTransport
}
