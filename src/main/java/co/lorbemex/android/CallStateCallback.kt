/*
 * Records on the presenter whether the loaded menu is the root; any error marks channels as not
 * loaded.
 */
package co.lorbemex.android

class CallStateCallback(val owner: ChannelMenuPresenter2) : UseCase.ResultCallback<MenuUseCase3.MenuResponse> {
    override fun onSuccess(menuResponse: MenuUseCase3.MenuResponse) {
        owner.channelsLoaded = menuResponse.isRoot
    }

    override fun onError() {
        owner.channelsLoaded = false
    }

}
