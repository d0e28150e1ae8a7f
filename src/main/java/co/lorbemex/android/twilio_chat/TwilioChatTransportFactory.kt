/*
 * Provides the single factory that builds Twilio Conversations chat transports for a channel. It
 * reports a fixed transport type key and the SDK's version string to the caller.
 */
package co.lorbemex.android.twilio_chat

import android.content.Context
import co.lorbemex.android.modulemanager.common.chat.ChatAccessTokenFetcher
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatMessage
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportListener
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import com.twilio.conversations.ConversationsClient

internal object TwilioChatTransportFactory : ChatTransportFactory {
  /**
   * This is a constant key that identifies this transport kind to whatever consumes the
   * ChatTransportFactory.
   */
  override val transportType: String = "twilio_conversations"

  /**
   * It is read from the Conversations SDK once, when the object is first initialized.
   */
  override val transportVersion: String = ConversationsClient.getSdkVersion()

  override fun <T : ChatMessage> createChatTransport(
    context: Context,
    channelId: String,
    region: String?,
    chatTransportListener: ChatTransportListener<T>,
    chatAccessTokenFetcher: ChatAccessTokenFetcher,
    logger: Logger
  ): TwilioChatTransport<T> {
    // Each call returns a new transport, with the message type T carried through from the
    // listener.
    return TwilioChatTransport(context, channelId, chatTransportListener, chatAccessTokenFetcher, logger)
  }
}
