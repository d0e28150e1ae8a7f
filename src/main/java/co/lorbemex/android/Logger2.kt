package co.lorbemex.android

import android.util.Log

class Logger2 {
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

    /**
     * Most files call the SDK log through this name; each call goes to [Logger3].
     */
    companion object {
        @JvmField
        val instance = Logger3

        @JvmStatic
        var remoteLogger: RemoteLogger?
            get() = Logger3.remoteLogger
            set(value) {
                Logger3.remoteLogger = value
            }

        @JvmStatic
        fun logAssert(message: String?, vararg params: Any?) = Logger3.logAssert(message, *params)

        @JvmStatic
        fun logVerbose(message: String?, vararg params: Any?) = Logger3.logVerbose(message, *params)

        @JvmStatic
        fun logDebug(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

        @JvmStatic
        fun logDebug(t: Throwable?, message: String?, vararg params: Any?) = Logger3.logDebug(t, message, *params)

        @JvmStatic
        fun logInfo(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

        @JvmStatic
        fun logWarning(message: String?, vararg params: Any?) = Logger3.logWarning(message, *params)

        @JvmStatic
        fun logWarning(t: Throwable?, message: String?, vararg params: Any?) =
            Logger3.logWarning(t, message, *params)

        @JvmStatic
        fun logError(message: String?, vararg params: Any?) = Logger3.logError(message, *params)

        @JvmStatic
        fun logError(t: Throwable?, message: String?, vararg params: Any?) =
            Logger3.logError(t, message, *params)

        @JvmStatic
        fun d(message: String?, vararg params: Any?) = Logger3.logDebug(message, *params)

        @JvmStatic
        fun i(message: String?, vararg params: Any?) = Logger3.logInfo(message, *params)

        @JvmStatic
        fun v(message: String?, vararg params: Any?) = Logger3.logVerbose(message, *params)

        @JvmStatic
        fun w(message: String?, vararg params: Any?) = Logger3.logWarning(message, *params)
    }
}
