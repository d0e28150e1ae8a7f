/*
 * Maps each outcome of call creation onto the owner CallStarter's view. Cancellation and errors
 * show a confirm dialog with the generic call-creation failure text, onFinished shows the
 * not-supported text, and success opens the status screen for the new call id and the owner's
 * entry point.
 */
package co.lorbemex.android

internal class CallCreateListener(private val owner: CallStarter)
    : CallService.CallCreateCallback {

    override fun onCancelled() {
        val errorMessage = owner.context.getString(R.string.ujet_error_call_create_fail_android)
        owner.view.showConfirm(null, errorMessage, null, null)
    }

    override fun onError(code: Int, errorMessage: String?) {
        val errorMessage = owner.context.getString(R.string.ujet_error_call_create_fail_android)
        owner.view.showConfirm(null, errorMessage, null, null)
    }

    override fun onSuccess(call: Call2) {
        // A success that arrives after the view has detached is dropped.
        if (owner.view.isAttached) {
            owner.view.showStatus(call.id, owner.entryPoint)
        }
    }

    override fun onFinished() {
        val errorMessage = owner.context.getString(R.string.ujet_not_supported_error_message)
        owner.view.showConfirm(null, errorMessage, null, null)
    }
}
