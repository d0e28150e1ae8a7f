/*
 * Writes SDK log messages to Android's Log under a fixed tag. configureTag sets that tag and
 * returns the StateHolder sink. log formats the arguments, appends a stack trace for a throwable,
 * and routes the result by level. INFO, WARN and ERROR go to Log, ASSERT goes to the sink's
 * logWtf, and VERBOSE and DEBUG are dropped.
 */
package co.lorbemex.android

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

internal class UjetLogger2 {
    private val sink: StateHolder = StateHolder()
    private val threadTag: ThreadLocal<String> = ThreadLocal()
    private var defaultTag: String? = null

    fun configureTag(): StateHolder {
        check("UJET".trim { it <= ' ' }.isNotEmpty()) { "tag may not be empty" }
        defaultTag = "UJET"
        return sink
    }

    @Synchronized
    fun log(level: Int, t: Throwable?, message: String?, vararg args: Any?) {
        if (threadTag.get() != null) {
            threadTag.remove()
        }
        val timber = sink
        var tag: String? = defaultTag

        var message = message
        if (args.isNotEmpty()) {
            message = StringFormatUtil.format(args, args.size, message ?: "", "format(format, *args)")
        }

        var margs = message
        if (t != null) {
            // Any UnknownHostException in the cause chain yields an empty trace, so a message
            // "send" becomes "send : " without the stack.
            margs = unknownHostOrTrace(t)
            margs = if (message != null) {
                "$message : $margs"
            } else {
                margs
            }
        }
        var msg = margs ?: "No message/exception is set"


        // tag starts as defaultTag, so this yields defaultTag, or an empty string if configureTag
        // has not run.
        tag = if (!tag.isNullOrEmpty() && tag != defaultTag) {
            "$defaultTag-$tag"
        } else {
            defaultTag ?: ""
        }


        when (level) {
            Log.VERBOSE -> {
            }

            Log.DEBUG -> {
            }

            Log.INFO -> Log.i(tag, msg)
            Log.WARN -> Log.w(tag, msg)
            Log.ERROR -> Log.e(tag, msg)
            Log.ASSERT -> timber.state.logWtf(tag, msg)
        }
    }

    /**
     * Checks the whole cause chain, not just the top throwable.
     */
    private fun unknownHostOrTrace(throwable: Throwable): String {
        var cause: Throwable? = throwable
        while (cause != null) {
            if (cause is UnknownHostException) {
                return ""
            }
            cause = cause.cause
        }

        val result = StringWriter()
        val printWriter = PrintWriter(result)
        throwable.printStackTrace(printWriter)
        printWriter.flush()
        return result.toString()
    }
}
