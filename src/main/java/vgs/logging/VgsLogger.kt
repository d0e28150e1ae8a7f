package vgs.logging

import android.util.Log

object VgsLogger {
    // Default settings - can be customized during initialization if needed
    var level = LogLevel2.DEBUG
    @JvmField
    var enabled = true
    var defaultTag = "VGSCollect"

    // Log levels
    enum class LogLevel2 {
        DEBUG, WARN, NONE
    }

    // Convenience logging methods
    fun debug(tag: String? = null, message: String) {
        log(LogLevel2.DEBUG, tag, message)
    }

    fun warn(tag: String? = null, message: String) {
        log(LogLevel2.WARN, tag, message)
    }

    // Main logging method; only WARN messages are written
    fun log(
        level: LogLevel2,
        tag: String?,
        message: String
    ) {
        // Ordinals run DEBUG < WARN < NONE. A threshold of NONE drops every call, and WARN drops
        // DEBUG.
        if (!enabled || level.ordinal < VgsLogger.level.ordinal) {
            return
        }

        // A null or empty tag adds no prefix. Tag "Form" gives "Form: message", always under
        // defaultTag.
        val prefix = if (tag.isNullOrEmpty()) "" else "$tag: "
        val fullMessage = "$prefix$message"

        when (level) {
            // DEBUG messages pass the filter but are never written.
            LogLevel2.DEBUG -> null
            LogLevel2.WARN -> Log.w(defaultTag, fullMessage)
            else -> { /* Do nothing for NONE level */
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        VgsLogger.enabled = enabled
    }
}
