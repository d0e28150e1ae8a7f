/*
 * Declares a logging facade with debug, error, info, verbose and warning calls, where the error
 * and warning calls can also take an exception. Its companion object is itself an implementation,
 * writing to Android logcat under one fixed tag.
 */
package co.lorbemex.android.modulemanager.entrypoints.log

import android.util.Log

interface Logger {
    fun d (message: String, vararg args: Any?)
    fun e (exception: Exception, message: String?, vararg args: Any?)
    fun e (message: String, vararg args: Any?)
    fun i (message: String, vararg args: Any?)
    fun v (message: String, vararg args: Any?)
    fun w (exception: Exception, message: String?, vararg args: Any?)
    fun w (message: String, vararg args: Any?)

    /**
     * Because the companion implements the interface, calls such as Logger.e(...) go straight to
     * these methods.
     */
    companion object: Logger {
        private const val TAG = "Logger"

        // Debug messages are not written to logcat
        override fun d(message: String, vararg args: Any?) {
        }

        // The varargs are not used: the message is written as given, with no formatting applied.
        override fun e(message: String, vararg args: Any?) {
            Log.e(TAG, message)
        }

        override fun i(message: String, vararg args: Any?) {
            Log.i(TAG, message)
        }

        // Verbose messages are not written to logcat
        override fun v(message: String, vararg args: Any?) {
        }

        override fun w(message: String, vararg args: Any?) {
            Log.w(TAG, message)
        }

        // The message may be null here; it is passed to Log.e unchanged, together with the
        // exception.
        override fun e(exception: Exception, message: String?, vararg args: Any?) {
            Log.e(TAG, message, exception)
        }

        override fun w(exception: Exception, message: String?, vararg args: Any?) {
            Log.w(TAG, message, exception)
        }
    }
}
