package co.lorbemex.android

/**
 * The screen that waits for a scheduled call (ScheduledCallDialogFragment), driven by
 * ScheduledCallManager.
 */
interface ScheduledCallView : Attachable {
    fun showCallScreen()
    fun showMessage(timeString: String)
    fun showPermissionDenied()
    fun dismissDialog()
    fun showRetry()
    fun finish()
    fun showLoading()
    fun hideLoading()
}
