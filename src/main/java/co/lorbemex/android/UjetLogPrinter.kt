package co.lorbemex.android

import android.util.Log

/**
 * Prints SDK log lines to logcat under one tag. The message is formatted with its params, and a
 * throwable is appended with its stack trace.
 */
open class UjetLogPrinter {
    var tag = "UJET"
        private set

    /**
     * Tags the lines with the SDK version, e.g. "UJET/2.1.0".
     */
    fun configureTag() {
        tag = "UJET/" + UjetVersion.BUILD
    }

    open fun log(priority: Int, t: Throwable?, message: String?, vararg params: Any?) {
        if (!Logger3.localLogEnabled) return
        val text = if (message != null && params.isNotEmpty()) message.format(*params) else message ?: ""
        Log.println(priority, tag, if (t != null) text + "\n" + Log.getStackTraceString(t) else text)
    }
}

/**
 * [Logger3] names its printer Printer.
 */
typealias Printer = UjetLogPrinter

/**
 * [Logger3] is the SDK log; the init code names it UjetLog.
 */
typealias UjetLog = Logger3
