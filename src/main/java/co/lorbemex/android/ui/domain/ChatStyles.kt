/*
 * Collects the chat screen's style settings, from back button and header through message bubbles
 * to the user input bar.
 */
package co.lorbemex.android.ui.domain

import co.lorbemex.android.commons.libs.uson.SerializedName

/**
 * All eight properties default to null; several names differ from their keys, such as timeStamps
 * under timestamp.
 */
data class ChatStyles(

@SerializedName("back_button")
    var backButton: BackButtonStyle? = null,

    @SerializedName("header")
    var header: ChatHeaderStyle? = null,

    @SerializedName("end_chat_button")
    var endChatButton: EndButtonStyle? = null,

    @SerializedName("timestamp")
    var timeStamps: TimeStampStyle? = null,

    @SerializedName("system_message")
    var systemMessages: SystemMessageStyle? = null,

    @SerializedName("agent_message_bubble")
    var agentMessageBubbles: AgentMessageStyle? = null,

    @SerializedName("consumer_message_bubble")
    var consumerMessageBubbles: ConsumerMessageStyle? = null,

    @SerializedName("user_input_bar")
    var userInputBar: ChatInputBarStyle? = null
)
