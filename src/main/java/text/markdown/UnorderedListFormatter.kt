/*
 * Builds <ul> lists from lines that start with "* " or "- ". Items become <unordered> markers,
 * markers separated only by <br/> are joined, and each marker then becomes an li inside a shared
 * ul.
 */
package text.markdown

import markdown.RegexReplacer.replace

object UnorderedListFormatter {
    private val unorderedItemPattern = Regex("((\n|^)\\* )(.*)")
    private val dashItemPattern = Regex("((\n|^)- )(.*)")
    private val unorderedListPattern = Regex("<unordered>.*?</unordered>")

    fun String.convertListTags(): String {
        // For <unordered>a</unordered><unordered>b</unordered>, the first steps give
        // <ul><li>a</li></ul><ul><li>b</li></ul>. The last removal then leaves
        // <ul><li>a</li><li>b</li></ul>.
        return replace(unorderedListPattern, "<ul>", "</ul>", 0)
            .replace("<unordered>", "<li>")
            .replace("</unordered>", "</li>")
            .replace("</ul><ul>", "")
    }

    fun String.wrapUnorderedItems(): String {
        // The star pass runs before the dash pass. Since . stops at newlines, each marker holds a
        // single line.
        val replacedAsterisk = replace(unorderedItemPattern, "<unordered>", "</unordered>", 3)
        return replacedAsterisk.replace(dashItemPattern, "<unordered>", "</unordered>", 3)
    }

    fun mergeAdjacentLists(input: String): String {
        return input.replace("</unordered><br/><unordered>", "</unordered><unordered>")
    }
}
