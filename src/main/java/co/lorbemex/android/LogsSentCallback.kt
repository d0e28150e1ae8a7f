package co.lorbemex.android

/**
 * Callable singleton that logs a fixed success message at assert level.
 */
object LogsSentCallback : () -> Unit {
    override fun invoke() {
        Logger.logAssert("Logs sent successfully!")
    }
}
