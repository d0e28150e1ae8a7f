/*
 * Notification helper for the chat service. On API 26 and above, construction registers the chat
 * notification channel with default importance.
 */
package co.lorbemex.android

import android.app.NotificationManager
import android.os.Build
import co.lorbemex.android.service.UjetChatService

class ChatChannel(
    @JvmField val chatService: UjetChatService
) : NotificationHelper(chatService) {
    /**
     * Starts false and is not changed in this class.
     */
    @JvmField
    var enabled = false

    init {
        // Notification channels only exist from Android O onward, so below that no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(
                "ujet_chat_channel",
                R.string.ujet_channel_menu_chat,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        }
    }
}
