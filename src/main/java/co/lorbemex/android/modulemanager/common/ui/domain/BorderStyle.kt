/*
 * Optional border color and integer width, both null by default.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class BorderStyle(
    var color: String? = null,
    var width: Int? = null
)
