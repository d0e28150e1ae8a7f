/*
 * Replaces each newline with an HTML <br/> tag and leaves all other text unchanged.
 */
package text.markdown

object LineBreakFormatter {
    fun String.newlinesToBr(): String = replace("\n", "<br/>")
}
