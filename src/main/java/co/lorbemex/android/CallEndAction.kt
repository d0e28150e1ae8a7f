package co.lorbemex.android

internal class CallEndAction(private val presenter: MenuChannelLauncher, private val callback: CallChannel) : () -> Unit {

    override fun invoke() {
        // Without the company data no number is known, so the call channel is reported
        // unavailable.
        presenter.delegate.onCallUnavailable()
    }
}
