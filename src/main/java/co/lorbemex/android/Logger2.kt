package co.lorbemex.android

import android.util.Log

internal class Logger2 {
    /**
     * Writes a log message with [Log.wtf].
     *
     * @param tag used to identify the source of a log message. It usually identifies the class or
     * activity where the log call occurs.
     * @param message the message you would like logged.
     */
    fun logWtf(tag: String, message: String) {
        // Depending on system settings, Log.wtf can end the process. Keep it for conditions that
        // should never happen.
        Log.wtf(tag, message)
    }
}
