/*
 * Quick reply button holding only a title; its action keeps the default null.
 */
package co.lorbemex.android.commons.domain.chat.message

class QuickReplyTextButton(title: String) : QuickReplyButton(title)
