/*
 * Holds an optional text color reference, style, family and integer size.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class FontStyle(
    var colorReference: String? = null,
    var style: String? = null,
    var family: String? = null,
    var size: Int? = null
) {


    /**
     * The style field is a String, so these constants do not constrain it.
     */
    enum class Style(val value: String) {
        NORMAL(""),
        BOLD("bold"),
        ITALIC("italic")
    }
}
