package co.lorbemex.android

class CallEndAction(private val presenter: MenuChannelLauncher, private val callback: CallChannel) : () -> Unit {

    override fun invoke() {
        // Always shows the configured default message for the channel type.
        presenter.delegate.showMessage(presenter.configuration.defaultMessage, callback.channelType())
    }
}
