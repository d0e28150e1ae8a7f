/*
 * Turns chat push broadcasts into calls on the registered ChatPushListener. The receiver reads the
 * noti_type extra and picks a branch by its value. Each branch pulls that type's ids and text from
 * the extras and calls the matching listener method only when they pass its checks. Otherwise it
 * logs a warning. Pushes that pass the checks are dropped silently while no listener is set.
 */
package co.lorbemex.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Dispatches chat push broadcasts to the chat push listener.
 */
class ChatPushManager(authenticator: AuthManager) {

    /**
     * Public so it can be registered with a Context. It reads listener on each broadcast, so a
     * listener set later applies from the next push.
     */
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast with no extras is ignored without logging.
            val extras = intent.extras ?: return
            extras.getString("noti_type")?.also {
                when (it) {
                    "chat_assigned" -> {
                        // Chat ids of zero or less are treated as missing.
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        val message = extras.getString("message")
                        // The checks run in order and only the first failing one is logged. For
                        // example, chat id 0 with an empty message logs only the missing-id
                        // warning.
                        when {
                            chatId <= 0 -> Logger.logWarning("No chat id in push chat_assigned")
                            message.isNullOrEmpty() -> Logger.logWarning("No chat message in push chat_assigned")
                            else -> listener?.onChatAssigned(chatId, message)
                        }
                    }
                    "chat_message_sent" -> {
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        val message = extras.getString("message")
                        when {
                            chatId <= 0 -> Logger.logWarning("No chat id in push chat_message_sent")
                            message.isNullOrEmpty() -> Logger.logWarning("No chat message in push chat_message_sent")
                            else -> listener?.onMessageSent(chatId, message)
                        }
                    }
                    "transferred", "chat_transferred" -> {
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        val agentId = BundleUtils.getInt(extras, "agent_id")
                        when {
                            // Two type names share this branch. Only chat_id is checked, and
                            // agent_id is passed on as read, even when it is zero or negative.
                            chatId > 0 -> listener?.onChatTransferred(chatId, agentId)
                            else -> Logger.logWarning("No chat id in push chat_transferred")
                        }
                    }
                    "chat_dismissed" -> {
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        when {
                            // The dismissal text comes from a string resource resolved through the
                            // broadcast's context, not from the push extras.
                            chatId > 0 -> listener?.onChatDismissed(chatId, context.getString(R.string.ujet_push_chat_dismissed))
                            else -> Logger.logWarning("No chat id in push chat_dismissed")
                        }
                    }
                    "chat_channel_created" -> {
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        val channelSid = extras.getString("channel_sid")
                        when {
                            chatId <= 0 -> Logger.logWarning("No chat id in push chat_channel_created")
                            channelSid.isNullOrEmpty() -> Logger.logWarning("No channel sid in push chat_channel_created")
                            else -> listener?.onChannelCreated(chatId, channelSid)
                        }
                    }
                    "chat_ended" -> {
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        val message = extras.getString("message")
                        when {
                            chatId <= 0 -> Logger.logWarning("No chat id in push chat_ended")
                            message.isNullOrEmpty() -> Logger.logWarning("No message in push chat_ended")
                            else -> listener?.onChatEnded(chatId, message)
                        }
                    }
                    "custom" -> {
                        val chatId = BundleUtils.getInt(extras, "chat_id")
                        val message = extras.getString("message")
                        when {
                            chatId <= 0 -> Logger.logWarning("No chat id in push custom")
                            message.isNullOrEmpty() -> Logger.logWarning("No message in push custom")
                            else -> listener?.onCustomPush(chatId, message)
                        }
                    }
                    else -> {
                        // Any type starting with request_ is a smart action request. Its chat id
                        // comes from comm_id, and smart_action_id is passed on unchecked.
                        if (it.startsWith("request_")) {
                            val chatId = BundleUtils.getInt(extras, "comm_id")
                            val actionId = BundleUtils.getInt(extras, "smart_action_id")
                            val message = extras.getString("message")
                            // The full type name is mapped to a RequestType, and a null result
                            // rejects the push.
                            val requestType = RequestType.fromRequestName(it)
                            when {
                                chatId <= 0 -> Logger.logWarning("No chat id in push %s", it)
                                requestType == null -> Logger.logWarning("No smart action type in push %s", it)
                                message.isNullOrEmpty() -> Logger.logWarning("No message in push %s", it)
                                else -> listener?.onSmartActionRequest(chatId, actionId, requestType, message)
                            }
                        } else {
                            Logger.logWarning("Unknown chat push type: %s", it)
                        }
                    }
                }
            } ?: run {
                // Reached when noti_type is absent; the whole intent is logged.
                Logger.logWarning("Invalid chat push: %s", intent)
            }
        }
    }

    /**
     * Null until a caller sets it. Each dispatch reads it through a safe call.
     */
    var listener: ChatPushListener? = null

    /**
     * Every id and text passed to these methods has passed the receiver's checks, except agentId
     * and actionResponseId, which arrive unchecked.
     */
    interface ChatPushListener {

        /**
         * Called for a smart action request push.
         */
        fun onSmartActionRequest(chatId: Int, actionResponseId: Int, type: RequestType, message: String)
        /**
         * Called for a custom push.
         */
        fun onCustomPush(chatId: Int, message: String)
        /**
         * Called when the chat has ended.
         */
        fun onChatEnded(chatId: Int, message: String)
        /**
         * Called when a chat channel has been created.
         */
        fun onChannelCreated(chatId: Int, channelSid: String)
        /**
         * Called when the chat has been assigned.
         */
        fun onChatAssigned(chatId: Int, message: String)
        /**
         * Called when a chat message has been sent.
         */
        fun onMessageSent(chatId: Int, message: String)
        /**
         * Called when the chat has been dismissed.
         */
        fun onChatDismissed(chatId: Int, message: String)
        /**
         * Called when the chat has been transferred.
         */
        fun onChatTransferred(chatId: Int, agentId: Int)
    }
}
