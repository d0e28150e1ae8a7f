/*
 * Turns chat text containing {{url | text}} markup into a SpannableStringBuilder where each markup
 * is replaced by its text. That text is blue, underlined and clickable when the url is a web URL.
 * A plain StringBuilder receives the same replacements and is used for searching, which keeps its
 * indices in line with the spannable. A click opens the link in a browser, and it is first
 * reported to the conversation manager when a lead agent group is given.
 */
package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.View

internal class LinkTextUtils {

    companion object LinkFormatter {
        // Replaces every "{{url | text}}" markup with a clickable text
        fun formatLinks(message: String, context: Context, leadAgentGroup: String?): SpannableStringBuilder {
            val spannableString = SpannableStringBuilder(message)
            val stringBuilder = StringBuilder(message)

            // Each pass removes one markup, and the loop runs while isLinkMarkup accepts the
            // current text.
            while (isLinkMarkup(stringBuilder.toString())) {
                val labelStart = stringBuilder.indexOf("{{")
                val labelEnd = stringBuilder.indexOf(" | ")
                var linkEnd = stringBuilder.indexOf("}}")
                // The url lies between {{ and the separator, with all whitespace removed: {{ exa
                // mple.com | Site }} gives example.com and the display text Site.
                val rawUrl = stringBuilder.substring(labelStart + 2, labelEnd)
                val sanializedUrl = StringBuilder()
                for (c in rawUrl) {
                    if (!c.isWhitespace()) {
                        sanializedUrl.append(c)
                    }
                }
                val url = sanializedUrl.toString()
                val displayText = stringBuilder.substring(labelEnd + 2, linkEnd).trim()
                // For Go {{a.com | A}}! labelStart is 3 and linkEnd moves from 14 to 16, so the
                // replacement yields Go A!. Both builders get the same edit so later indices
                // agree.
                linkEnd += 2
                stringBuilder.replace(labelStart, linkEnd, displayText)
                spannableString.replace(labelStart, linkEnd, displayText)
                // Text whose url fails Patterns.WEB_URL stays plain, but its markup is still
                // removed.
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    spannableString.setSpan(LinkClickSpan(url, leadAgentGroup, context), labelStart, labelStart + displayText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(Color.BLUE), labelStart, labelStart + displayText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(UnderlineSpan(), labelStart, labelStart + displayText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            return spannableString
        }

        /**
         * Only the first occurrence of each tag is checked; the result is true when all three
         * exist in the order {{, separator, }}.
         */
        fun isLinkMarkup(message: String): Boolean {
            val startTagIndex = message.indexOf("{{")
            val endTagIndex = message.indexOf("}}")
            val separatorTagIndex = message.indexOf(" | ")
            return if (startTagIndex == -1 || separatorTagIndex == -1 || endTagIndex == -1) {
                false
            } else startTagIndex < separatorTagIndex && separatorTagIndex < endTagIndex
        }

        class LinkClickSpan internal constructor(private val url: String,
                                                 private val leadAgentGroup:
            String?, private val context: Context) : ClickableSpan() {

            override fun onClick(widget: View) {
                var modifiedUrl = url
                if (!modifiedUrl.startsWith("http://") && !modifiedUrl.startsWith("https://")) {
                    modifiedUrl = "http://"+ modifiedUrl
                }
                // The click is sent as an event only when a lead agent group is known.
                if (!leadAgentGroup.isNullOrEmpty()) {
                    ServiceProvider.provideConversationManager(context).sendEvent(modifiedUrl, leadAgentGroup)
                }
                val webpage = Uri.parse(modifiedUrl)
                val hyperlinkIntent = Intent(Intent.ACTION_VIEW, webpage)
                // NEW_TASK lets startActivity work when the stored context is not an Activity.
                hyperlinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(hyperlinkIntent)
            }
        }
    }
}
