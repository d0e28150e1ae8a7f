package co.lorbemex.android

internal class ShowCallErrorAction(private val presenter: MenuChannelLauncher, private val callback: CallChannel) : Function1<StateChangeHandler.ResultPayload, Unit> {

    override fun invoke(result: StateChangeHandler.ResultPayload) {
        val errorMessage = result.result.message
        // A null or empty message falls back to the configured default, with the same channel
        // type.
        if (errorMessage.isNullOrEmpty()) {
            presenter.delegate.showMessage(presenter.configuration.defaultMessage, callback.channelType())
        } else {
            presenter.delegate.showMessage(errorMessage, callback.channelType())
        }
    }
}
