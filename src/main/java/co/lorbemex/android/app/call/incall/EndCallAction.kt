package co.lorbemex.android.app.call.incall

/**
 * End-call handler. It stops the call service, then tracks the click, and does nothing when
 * callPresenter is null.
 */
internal class EndCallAction(private val fragment: InCallFragment) : () -> Unit {
    override fun invoke() {
        val mediaComponentCallback = fragment.callPresenter

        mediaComponentCallback?.apply {
            callServiceInteractor.stop()
            callServiceInteractor.track("call end button clicked")
        }
    }
}
