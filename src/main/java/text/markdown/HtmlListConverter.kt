/*
 * String extensions for list markup, handling the marker forms used between markdown and HTML.
 */
package text.markdown

object HtmlListConverter {
    /**
     * Removes only the <br/> between adjacent unordered item markers and then between adjacent
     * ordered ones. It emits no HTML list tags itself.
     */
    fun String.markdownListsToHtml(): String {
        val merged = UnorderedListFormatter.mergeAdjacentLists(this)
        return OrderedListFormatter.mergeAdjacentOrderedLists(merged)
    }

    /**
     * Maps ul, ol and li tags to the <unordered>, <ordered> and <listitem> markers, ignoring case
     * and dropping attributes. For example, <UL class="x"> becomes <unordered>.
     */
    fun String.htmlListsToMarkers(): String {
        val step1 = "(?i)<ul[^>]*>".toRegex().replace(this, "<unordered>")
        val step2 = "(?i)</ul>".toRegex().replace(step1, "</unordered>")
        val step3 = "(?i)<ol[^>]*>".toRegex().replace(step2, "<ordered>")
        val step4 = "(?i)</ol>".toRegex().replace(step3, "</ordered>")
        val step5 = "(?i)<li[^>]*>".toRegex().replace(step4, "<listitem>")
        return "(?i)</li>".toRegex().replace(step5, "</listitem>")
    }
}
