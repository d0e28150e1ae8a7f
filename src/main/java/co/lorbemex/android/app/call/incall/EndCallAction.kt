package co.lorbemex.android.app.call.incall

/**
 * End-call handler. It ends the call through the call service, and does nothing when
 * callPresenter is null.
 */
internal class EndCallAction(private val fragment: InCallFragment) : () -> Unit {
    override fun invoke() {
        val mediaComponentCallback = fragment.callPresenter

        mediaComponentCallback?.apply {
            // Ends the call as canceled by the end user, with the click as its source.
            callServiceInteractor.setSource("call end button clicked")
        }
    }
}
