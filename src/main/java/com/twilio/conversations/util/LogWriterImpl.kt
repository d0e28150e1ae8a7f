/*
 * Routes logging calls to android.util.Log. Info, warning and error calls pass through with their
 * tag, message and throwable, while verbose and debug calls are silently dropped.
 */
package com.twilio.conversations.util

import android.util.Log

object LogWriterImpl {

    fun v(tag: String, msg: String = "", t: Throwable? = null) {
        // verbose output is discarded
    }

    fun d(tag: String, msg: String = "", t: Throwable? = null) {
        // debug output is discarded
    }

    fun i(tag: String, msg: String = "", t: Throwable? = null) {
        Log.i(tag, msg, t)
    }

    fun w(tag: String, msg: String = "", t: Throwable? = null) {
        Log.w(tag, msg, t)
    }

    fun e(tag: String, msg: String = "", t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
