package co.lorbemex.android

/**
 * Shows the selected menu's name on the call screen while no agent is known yet.
 */
internal class SelectedMenuNameCallback(private val presenter: CallPresenter) :
    EmptyCallback<MenuRequest.MenuResult>() {

    override fun onSuccess(result: MenuRequest.MenuResult) {
        val name = result.menu?.name ?: return
        presenter.isMenuLoaded = true
        if (presenter.view.isAttached && presenter.inCallState?.hasAgents() != true) {
            presenter.view.setAgentName(name)
        }
    }
}
