/*
 * Turns markdown bold spans, **text** first and then __text__, into <b> tags through
 * RegexReplacer.replace. The lazy .*? closes each span at the nearest closing marker.
 */
package text.markdown

import markdown.RegexReplacer.replace

object BoldFormatter {
    private val doubleAsteriskPattern = Regex("(\\*\\*)(.*?)(\\*\\*)")
    private val doubleUnderscorePattern = Regex("(__)(.*?)(__)")

    fun String.toBold(): String {
        val replacedAsterisk = replace(doubleAsteriskPattern, "<b>", "</b>")
        return replacedAsterisk.replace(doubleUnderscorePattern, "<b>", "</b>")
    }
}
