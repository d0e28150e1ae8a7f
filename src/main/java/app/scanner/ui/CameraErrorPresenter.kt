/*
 * Turns camera failures reported through ErrorListener into a modal dialog. Each failure kind
 * picks its own message, but both share a title and a button. callback receives the original cause
 * only when the user taps the positive button. Dismissing the dialog another way, such as with
 * back, never calls it.
 */
package app.scanner.ui

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import camera.ErrorListener
import logging.LogTag

/**
 * Shows camera errors to the user in a dialog and passes the cause to [callback] once acknowledged.
 */
open class CameraErrorPresenter(private val context: Context, private val callback: (Throwable) -> Unit) :
    ErrorListener {

    override fun onCameraUnsupported(cause: Throwable) {
        // Only this failure kind is logged; open errors go straight to the dialog.
        Log.e(LogTag.get(), "Camera not supported", cause)
        showErrorDialog(R.string.bouncer_error_camera_unsupported, cause)
    }

    override fun onCameraOpenError(cause: Throwable) {
        showErrorDialog(R.string.bouncer_error_camera_open, cause)
    }

    private fun showErrorDialog(@StringRes messageRes: Int, cause: Throwable) {
        // AppCompat's AlertDialog.Builder needs a context with an AppCompat theme, so context must
        // be able to host a window.
        AlertDialog.Builder(context)
            .setTitle(R.string.bouncer_error_camera_title)
            .setMessage(messageRes)
            .setPositiveButton(
                R.string.bouncer_error_camera_acknowledge_button,
            ) { _, _ ->
                callback(cause)
            }
            .show()
    }
}
