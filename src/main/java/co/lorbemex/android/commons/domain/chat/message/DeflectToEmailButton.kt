/*
 * A quick reply button carrying deflection type, optional menu path, escalation ID.
 */
package co.lorbemex.android.commons.domain.chat.message

class DeflectToEmailButton(
    title: String,
    val deflectionType: String,
    val menuPath: String?,
    val escalationId: Int
) : QuickReplyButton(title, null)
