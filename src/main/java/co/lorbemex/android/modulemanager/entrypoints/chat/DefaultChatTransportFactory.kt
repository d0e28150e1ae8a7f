/*
 * Singleton factory for the placeholder chat transport, identifying itself as "default_chat" with
 * version "N/A"; because createChatTransport is generic, the one object serves every message type.
 */
package co.lorbemex.android.modulemanager.entrypoints.chat

import android.content.Context
import co.lorbemex.android.modulemanager.common.chat.ChatAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.log.Logger

object DefaultChatTransportFactory : ChatTransportFactory {

    override val transportType: String = "default_chat"

    override val transportVersion: String = "N/A"

    /**
     * Only logger is used; channelId, region, listener and token fetcher are ignored, so the
     * listener never receives events from the result.
     */
    override fun <T : ChatMessage> createChatTransport(
            context: Context,
            channelId: String,
            region: String?,
            chatTransportListener: ChatTransportListener<T>,
            chatAccessTokenFetcher: ChatAccessTokenFetcher,
            logger: Logger
    ): DefaultChatTransport<T> {
        // T is inferred from the narrowed return type DefaultChatTransport<T>, and a new instance
        // is built on each call.
        return DefaultChatTransport(logger)
    }
}
