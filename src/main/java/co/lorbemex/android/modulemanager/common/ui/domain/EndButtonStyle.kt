/*
 * Holds nullable end-button visibility, true by default, plus optional font styling.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class EndButtonStyle(
    var visible: Boolean? = true,
    var font: FontStyle? = null
)
