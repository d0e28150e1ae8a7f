/*
 * Fixes the output of RegexReplacer.replace for each markdown form: text left unchanged, bold,
 * italic and underline markers, bracket links, bare URLs, bullet and numbered lists, and line
 * breaks. Every case is one input string compared with the exact HTML expected.
 */
package markdown

import org.junit.Assert.assertEquals
import org.junit.Test

/** The markdown the chat renders as HTML (ChatAdapter.setMessageText). */
class RegexReplacerTest {

    @Test
    fun plainTextStaysAsItIs() {
        // ChatAdapter renders HTML only when the text changed.
        assertEquals("Your order ships today.", RegexReplacer.replace("Your order ships today."))
    }

    @Test
    fun emphasisBecomesTags() {
        // Two asterisks give bold, one gives italic and double dashes give underline.
        assertEquals("<b>now</b> or <i>later</i>, <u>maybe</u>", RegexReplacer.replace("**now** or *later*, --maybe--"))
    }

    @Test
    fun eachMarkedSpanAndLinkStaysSeparate() {
        // Markers and links must match lazily, so two bold spans and two links never merge into
        // one.
        assertEquals(
            "<b>now</b> or <b>later</b>, see <a href=\"https://example.com/help\">help</a> or <a href=\"https://example.com/faq\">faq</a>",
            RegexReplacer.replace("**now** or **later**, see [help](https://example.com/help) or [faq](https://example.com/faq)")
        )
    }

    @Test
    fun listItemsBecomeOneListAndLinesBreak() {
        // Lines starting "* " and "- " join one bullet list; the newline after the list becomes
        // <br/>, while the one before it does not.
        assertEquals(
            "Steps:<ul><li>open</li><li>pay</li></ul><br/>Done",
            RegexReplacer.replace("Steps:\n* open\n- pay\nDone")
        )
        // A single numbered line still becomes an ordered list.
        assertEquals("<ol><li>one</li></ol>", RegexReplacer.replace("1. one"))
    }

    @Test
    fun numberedLinesBecomeOneOrderedList() {
        assertEquals("<ol><li>one</li><li>two</li></ol>", RegexReplacer.replace("1. one\n2. two"))
    }

    @Test
    fun linksBecomeAnchors() {
        // A bare URL becomes an anchor whose href and text are both the URL, with its underscore
        // written as the HTML entity.
        assertEquals(
            "<a href=\"https://example.com/help\">help</a> and <a href=\"https://ex.com/a&#95;b\">https://ex.com/a&#95;b</a>",
            RegexReplacer.replace("[help](https://example.com/help) and https://ex.com/a_b")
        )
    }
}
