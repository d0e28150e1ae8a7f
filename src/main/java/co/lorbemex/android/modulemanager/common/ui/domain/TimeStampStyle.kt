/*
 * Wraps only an optional font style for timestamps, null by default.
 */
package co.lorbemex.android.modulemanager.common.ui.domain

data class TimeStampStyle(
    var font: FontStyle? = null
)
