/*
 * Wraps --text-- spans in <u> tags, closing each span at the nearest --.
 */
package text.markdown

import markdown.RegexReplacer.replace

object UnderlineFormatter {
    private val underlinePattern = Regex("(--)(.*?)(--)")

    fun String.toUnderline(): String = replace(underlinePattern, "<u>", "</u>")
}
