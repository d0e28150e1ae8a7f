/*
 * Turns the links that TextLinkDetector finds in a string into clickable, blue, underlined spans
 * on a TextView. Each detected item's errorMessage is the link text, and code 2 marks an e-mail
 * address. A tap first reports the link through the conversation manager when a source is given,
 * then opens a mailto or view intent.
 */
package co.lorbemex.android

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

object TextLinkifier {
    @JvmStatic
    fun linkify(
        view: TextView,
        text: String,
        source: String?
    ) {
        val spannableBuilder = SpannableStringBuilder(text)
        var start: Int
        var end: Int
        // This map records, per link text, where the last match ended. Repeated links then map to
        // successive occurrences. For example, in "a x.com b x.com" the first x.com spans 2 to 7
        // and the second is searched from 7, giving 10 to 15.
        val nextSearchFrom = mutableMapOf<String, Int>()

        val rlinks: MutableList<ErrorDetails?> =
            TextLinkDetector.extractLinks(text)
        for (rlink in rlinks) {
            // Entries must be non-null, or !! throws.
            val link: String = rlink!!.errorMessage

            // indexOf finds the next occurrence of the link text after any earlier one already
            // styled. The span covers [start, end), end exclusive.
            start = text.indexOf(link, nextSearchFrom[link] ?: 0)
            // Each link text must occur in text at or after its search position. Otherwise start
            // is -1 and the range calls below throw IndexOutOfBoundsException.
            end = start + link.length
            nextSearchFrom[link] = end

            spannableBuilder.replace(start, end, link)

            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    val context = view.context

                    // The after-hours report is sent only for a non-empty source, and it is sent
                    // before the intent is started.
                    if (!TextUtils.isEmpty(source)) {
                        ServiceProvider.provideConversationManager(context)
                            .sendAfterHours(link, source!!)
                    }

                    val intent: Intent
                    // type 2 is an e-mail address
                    if (rlink.code == 2) {
                        // The address becomes the scheme-specific part of a mailto URI, and
                        // ACTION_SENDTO opens an e-mail composer with empty body text.
                        val uri = Uri.fromParts("mailto", rlink.errorMessage, null)
                        intent = Intent(Intent.ACTION_SENDTO, uri)
                        intent.putExtra(Intent.EXTRA_TEXT, "")
                    } else {
                        intent = Intent(Intent.ACTION_VIEW, Uri.parse(rlink.errorMessage))
                    }
                    context.startActivity(intent)
                }
            }
            //-16776961 is 0xff0000ff => blue
            spannableBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableBuilder.setSpan(
                ForegroundColorSpan(-16776961),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableBuilder.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.text = spannableBuilder
        view.isClickable = true
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan onClick
        // handlers.
        view.movementMethod = LinkMovementMethod.getInstance()
    }
}
