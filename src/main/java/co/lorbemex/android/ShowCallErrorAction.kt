package co.lorbemex.android

internal class ShowCallErrorAction(private val presenter: MenuChannelLauncher, private val callback: CallChannel) : Function1<StateChangeHandler.ResultPayload, Unit> {

    override fun invoke(result: StateChangeHandler.ResultPayload) {
        // The company's support number is called. Without one the call channel is reported
        // unavailable.
        val phoneNumber = result.result.phoneNumber
        if (phoneNumber.isNullOrEmpty()) {
            presenter.delegate.onCallUnavailable()
        } else {
            presenter.delegate.startPstnCall(phoneNumber, null)
        }
    }
}
