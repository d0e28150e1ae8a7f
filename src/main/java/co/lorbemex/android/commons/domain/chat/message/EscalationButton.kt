/*
 * A quick reply button with only a title and null second argument.
 */
package co.lorbemex.android.commons.domain.chat.message

class EscalationButton(title: String) : QuickReplyButton(title, null)
