/*
 * A LinearLayout that inflates the chat status layout, styles its text, avatar and divider from
 * UjetStyle, and shows either a custom title or a status string as HTML. Construction clears the
 * text and then calls updateStatus with the header style's text content. Later updateStatus calls
 * pick the visible text, set visibility, and reapply the font and header style. Before HTML
 * rendering, setStatusMarkup escapes a, script and img tags so they appear as literal text.
 */
package co.lorbemex.android

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.lorbemex.android.modulemanager.common.ui.domain.ChatHeaderStyle
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.StyleUtil
import androidx.core.text.HtmlCompat
import androidx.core.content.ContextCompat

/** The status area of the chat screen, showing a custom title or the current status text. */
internal class ChatStatusView(context: Context,
                              private val ujetStyle: UjetStyle,
                              private val headerStyle: ChatHeaderStyle?,
                              private val customTitle: String?) :
        LinearLayout(context) {

    private val headerLayout: LinearLayout
    private val statusText: TextView
    private val agentAvatar: ImageView
    private val dividerLine: LinearLayout

    companion object {
        val ALLOWABLE_TAGS = listOf("a", "script", "img")
    }

    init {
        inflate(context, R.layout.ujet_view_chat_status, this)
        isFocusable = false
        headerLayout = findViewById(R.id.header)
        statusText = findViewById(R.id.status_text)
        UjetViewStyler.styleChatCustomTitleText(ujetStyle, statusText)
        // Clears any text from the layout before the first updateStatus call sets the real
        // content.
        setStatusMarkup("")

        agentAvatar = findViewById(R.id.agent_avatar)
        UjetViewStyler.applyAvatarBackgroundColor(ujetStyle, agentAvatar)

        val defaultAvatar = ujetStyle.defaultAvatar
        if (defaultAvatar != null) {
            agentAvatar.setImageDrawable(defaultAvatar)
        }

        dividerLine = findViewById(R.id.divider_line)
        dividerLine.setBackgroundColor(ujetStyle.dividerBackgroundColor)

        // The header style's text is only a fallback, because a non-empty customTitle takes
        // precedence in updateStatus.
        updateStatus(headerStyle?.textContent)
    }

    fun applyHeaderStyle(headerStyle: ChatHeaderStyle?) {
        // Only an explicit false hides the avatar; a null style or a null flag leaves it visible.
        agentAvatar.visibility = when (headerStyle?.agentIconVisible) {
            false -> View.GONE
            else -> View.VISIBLE
        }

        val id = StyleUtil.getColorResIdByName(context, headerStyle?.divider?.color)
        // A zero id is treated as no match, so the divider keeps the color it was given in init.
        if (id != 0) {
            dividerLine.setBackgroundColor(ContextCompat.getColor(context, id))
        }

        // The style's divider width sets the line's thickness, which is its height after dpToPx
        // and truncation to Int, while its width always fills the parent.
        headerStyle?.divider?.width?.let {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ujetStyle.dpToPx(it.toFloat())
            val layoutParams = dividerLine.layoutParams
            layoutParams.width = width
            layoutParams.height = height.toInt()
            dividerLine.layoutParams = layoutParams
        }
    }

    /**
     * Each pass turns the angle brackets of the tag into &lt; and &gt;, so fromHtml shows the tag
     * as text instead of acting on it.
     */
    fun setStatusMarkup(content: String) {
        var result = content
        for (TAG in ALLOWABLE_TAGS) {
            //  Regex pattern to detect <TAG>content<TAG> string
            //  i.e: <a( xxx=yyy ...)>(distribution)[</a>] (including optional </a> in the end)
            result = "<$TAG([^>]*)>([^<]*)(</$TAG>)?".toRegex().replace(result) { m ->
                //  Remove all < and > and return them as HTML escape characters instead
                val attribute = m.groups[1]?.let { it.value }
                val distribution = m.groups[2]?.let { it.value }
                if (m.groups[3] == null) {
                    //  Only <TAG> with no </TAG> in the end
                    "&lt;$TAG$attribute&gt;$distribution"
                } else {
                    "&lt;$TAG$attribute&gt;$distribution&lt;/$TAG&gt;"
                }
            }
        }

        // Tags that were not escaped, such as b or br, are still rendered by fromHtml as
        // formatting.
        statusText.text = HtmlCompat.fromHtml(result, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun updateStatus(status: String?) {
        // A null style or a null flag keeps the header tray visible.
        headerLayout.visibility = if (headerStyle?.messageTrayVisible ?: true) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A non-empty customTitle always wins, then a non-empty status; with neither, the whole
        // view is hidden and the font and header styling below are skipped.
        if (customTitle.isNullOrEmpty()) {
            if (status.isNullOrEmpty()) {
                visibility = View.GONE
                return
            } else {
                visibility = View.VISIBLE
                setStatusMarkup(status)
            }
        } else {
            visibility = View.VISIBLE
            setStatusMarkup(customTitle)
        }

        // Font and header style are reapplied on every update that leaves the view visible.
        StyleUtil.updateFontStyle(context, statusText, headerStyle?.font)
        applyHeaderStyle(headerStyle)
    }
}
