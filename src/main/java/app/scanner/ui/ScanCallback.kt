package app.scanner.ui

/**
 * Callback to receive scan results from the camera.
 */
interface ScanCallback {

    /**
     * Called when the camera has scanned a successful code.
     */
    fun onSuccess()

    /**
     * Called when a *recoverable* error occurs.
     */
    fun onError(cause: Throwable)

    /**
     * Called when an *unrecoverable* error occurs (i.e., something that is not expected to
     * resolve through a retry).
     */
    fun onFatalError(cause: Throwable)
}
