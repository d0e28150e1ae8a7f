/*
 * A quick reply button carrying a deflection type and URL.
 */
package co.lorbemex.android.commons.domain.chat.message

class DeflectToEDLButton(
    title: String,
    val deflectionType: String,
    val url: String
) : QuickReplyButton(title, null)
