/*
 * Declares how a chat transport is built for one channel: implementations identify themselves by
 * transportType and transportVersion and create a ChatTransport whose message type T matches the
 * listener passed in.
 */
package co.lorbemex.android.modulemanager.entrypoints.chat

import android.content.Context
import co.lorbemex.android.modulemanager.common.chat.ChatAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.log.Logger

interface ChatTransportFactory {

    val transportType: String

    val transportVersion: String

    fun <T : ChatMessage> createChatTransport(
            context: Context,
            channelId: String,
            region: String?,
            chatTransportListener: ChatTransportListener<T>,
            chatAccessTokenFetcher: ChatAccessTokenFetcher,
            logger: Logger
    ): ChatTransport<T>
}
