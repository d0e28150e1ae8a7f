/*
 * Converts markdown links, and then bare http or https URLs, into HTML anchors in two regex
 * passes.
 */
package text.markdown

object LinkFormatter {
    private val markdownLinkPattern = Regex("\\[(.*?)]\\((.*?)\\)")
    private val urlPattern = Regex("https?://(www\\.)?[-a-zA-Z0-9@:%._+~#=]{1,256}\\.[a-zA-Z0-9()]{1,6}\\b([-a-zA-Z0-9()@:%_+.~#?&/=]*)")

    fun String.linkify(): String {
        // Collects each markdown link target so that the second pass leaves that URL as it is
        // where it reappears inside the new href.
        val hrefs = ArrayList<String?>()
        val result = markdownLinkPattern.replace(this) {
            val text = it.groups[1]?.value
            val link = it.groups[2]?.value
            hrefs.add(link)
            val replaceTemplate = "<a href=\"%s\">%s</a>"
            String.format(replaceTemplate, link, text)
        }
        return urlPattern.replace(result) {
            val link = it.value
            if (hrefs.contains(link)) {
                return@replace link
            }
            // Entity-escaping _, * and - in bare URLs keeps the bold, italic, underline and
            // dash-list patterns from matching inside them if those patterns run afterwards.
            val formatted = escapeMarkdownChars(link)
            val replaceTemplate = "<a href=\"%s\">%s</a>"
            String.format(replaceTemplate, formatted, formatted)
        }
    }

    private fun escapeMarkdownChars(input: String): String {
        return input.replace("_", "&#95;")
            .replace("*", "&#42;")
            .replace("-", "&#45;")
    }
}
