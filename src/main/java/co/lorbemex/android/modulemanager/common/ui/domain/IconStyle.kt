/*
 * Holds non-null icon visibility, true by default, plus optional icon, size and position.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class IconStyle(
    var visible: Boolean = true,
    var icon: String? = null,
    var size: Int? = null,
    var position: String? = null
)
