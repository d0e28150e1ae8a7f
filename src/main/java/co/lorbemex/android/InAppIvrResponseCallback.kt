/*
 * When the message send succeeds, finishes the call request through the presenter; on error, shows
 * a confirm dialog with the request error text.
 */
package co.lorbemex.android

internal class InAppIvrResponseCallback(
        private val target: CallRequestPresenter
) : UseCase.ResultCallback<SendMessageHandler.SendResult> {

    override fun onSuccess(response: SendMessageHandler.SendResult) {
        target.finishWithCall()
    }

    override fun onError() {
        target.run {
            target.view.showConfirm(null, target.context.getString(R.string.ujet_error_request), null, null)
        }
    }
}
