/*
 * Gathers the chat screen's per-element style objects into one tree; each branch is a nullable var
 * defaulting to null, so an empty instance is valid.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class ChatStyles(
    var backButton: BackButtonStyle? = null,
    var header: ChatHeaderStyle? = null,
    var endChatButton: EndButtonStyle? = null,
    var systemMessages: SystemMessageStyle? = null,
    var timeStamps: TimeStampStyle? = null,
    var agentMessageBubbles: AgentMessageStyle? = null,
    var consumerMessageBubbles: ConsumerMessageStyle? = null,
    var userInputBar: ChatInputBarStyle? = null
)
