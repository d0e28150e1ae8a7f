package markdown

import text.markdown.BoldFormatter.toBold
import text.markdown.HtmlListConverter.markdownListsToHtml
import text.markdown.ItalicFormatter.toItalic
import text.markdown.LineBreakFormatter.newlinesToBr
import text.markdown.LinkFormatter.linkify
import text.markdown.OrderedListFormatter.convertOrderedTags
import text.markdown.OrderedListFormatter.wrapOrderedItems
import text.markdown.UnderlineFormatter.toUnderline
import text.markdown.UnorderedListFormatter.convertListTags
import text.markdown.UnorderedListFormatter.wrapUnorderedItems

/**
 * Turns a chat message's markdown into HTML with the text/markdown formatters. A message with no
 * markdown comes back unchanged.
 */
object RegexReplacer {

    fun replace(message: String): String {
        return message
            .wrapUnorderedItems()
            .wrapOrderedItems()
            .newlinesToBr()
            .markdownListsToHtml()
            .convertListTags()
            .convertOrderedTags()
            .toBold()
            .toItalic()
            .toUnderline()
            .linkify()
    }

    /**
     * Replaces each match of [pattern] with [open] + the match's group [group] + [close].
     */
    fun String.replace(pattern: Regex, open: String, close: String, group: Int = 2): String {
        return pattern.replace(this) { open + (it.groups[group]?.value ?: "") + close }
    }
}
