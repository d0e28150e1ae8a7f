/*
 * Builds <ol> lists from lines that start with digits, a dot and a space, going through <ordered>
 * markers.
 */
package text.markdown

import markdown.RegexReplacer.replace

object OrderedListFormatter {
    /**
     * Without MULTILINE, ^ matches only at the start of the input, so later items are found
     * through their preceding \n.
     */
    private val orderedItemPattern = Regex("((\n|^)[0-9]+\\. )(.*)")
    private val orderedListPattern = Regex("<ordered>.*?</ordered>")

    fun String.convertOrderedTags(): String {
        // Each item gets its own <ol>, and dropping </ol><ol> joins adjacent items into one list.
        return replace(orderedListPattern, "<ol>", "</ol>", 0)
            .replace("<ordered>", "<li>")
            .replace("</ordered>", "</li>")
            .replace("</ol><ol>", "")
    }

    fun String.wrapOrderedItems(): String {
        return replace(orderedItemPattern, "<ordered>", "</ordered>", 3)
    }

    fun mergeAdjacentOrderedLists(input: String): String {
        return input.replace("</ordered><br/><ordered>", "</ordered><ordered>")
    }
}
