/*
 * Handles the result of the cobrowse dialog shown from the chat screen. It clears the stored
 * result, and when the result's ordinal is 1 it sends a notification message and then starts a
 * cobrowse session for the current chat as the end user.
 */
package co.lorbemex.android

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentResultListener
import co.lorbemex.android.app.chat.ChatFragment
import co.lorbemex.android.commons.domain.chat.message.SendableNotificationMessage
import java.util.Date

internal class CobrowseRequestListener(private val fragmentManager: FragmentManager,
                              private val requestKey: String,
                              private val chatFragment: ChatFragment) : FragmentResultListener {
    override fun onFragmentResult(resultKey: String, resultBundle: Bundle) {
        fragmentManager.clearFragmentResult(requestKey)
        // Any result other than ordinal 1, or a missing chat service, does nothing.
        if (BasicAlertDialogFragment.getResult(resultBundle).ordinal == 1) {
            chatFragment.chatService?.let { chatService ->
                chatService.sendMessage(SendableNotificationMessage(
                    chatService.messageIdProvider.counter.incrementAndGet(), Date(), "cobrowseRequestedFromEndUser"))

                val chat = chatService.chatController?.chat
                if (chat != null) {
                    chatService.startCobrowseSession(chat, "end_user")
                } else {
                    Logger.logWarning("Can't start user initiated cobrowse: current chat is not set")
                }
            }
        }
    }
}
