/*
 * Turns *text* and then _text_ spans into <i> tags through RegexReplacer.replace, and finally
 * applies a greedy double-underscore pattern.
 */
package text.markdown

import markdown.RegexReplacer.replace

object ItalicFormatter {
    private val singleStarPattern = Regex("(\\*)(.*?)(\\*)")
    private val singleUnderscorePattern = Regex("(_)(.*?)(_)")
    private val doubleUnderscoreItalicPattern = Regex("(__)(.*)(__)")

    /**
     * Single-marker patterns also match inside doubled markers. If this ran first, **a** would
     * become <i></i>a<i></i>, so bold conversion has to come earlier.
     */
    fun String.toItalic(): String {
        val replacedStar = replace(singleStarPattern, "<i>", "</i>")
        val replacedUnderscore = replacedStar.replace(singleUnderscorePattern, "<i>", "</i>")
        return replacedUnderscore.replace(doubleUnderscoreItalicPattern, "<i>", "</i>")
    }
}
