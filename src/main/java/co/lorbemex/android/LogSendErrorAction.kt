/*
 * Callback that reports through logAssert that sending the log failed.
 */
package co.lorbemex.android

object LogSendErrorAction : () -> Unit {
    override fun invoke() {
        logAssert("ERROR: Failed to send the log to the Logger Proxy")
    }
}
