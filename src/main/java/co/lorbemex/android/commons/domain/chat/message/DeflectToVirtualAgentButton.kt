/*
 * A quick reply button that carries an escalation ID for deflection.
 */
package co.lorbemex.android.commons.domain.chat.message

class DeflectToVirtualAgentButton(
    title: String,
    val escalationId: Int
) : QuickReplyButton(title, null)
