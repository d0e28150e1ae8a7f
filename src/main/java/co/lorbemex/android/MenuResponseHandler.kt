/*
 * Routes a loaded menu response for ChannelMenuPresenter2. A success marks channels as loaded,
 * then acts on the first menu: the loading screen gets it if a channel was just selected, a root
 * menu with a redirect opens that redirect, a root leaf menu shows its enabled channels, and any
 * other case shows a changed-menu alert. View calls are made only while the view is attached, and
 * forceUpdateActive is cleared after every success.
 */
package co.lorbemex.android

class MenuResponseHandler(val presenter: ChannelMenuPresenter2) : UseCase.UseCaseCallback<MenuUseCase3.MenuResponse> {

    override fun onSuccess(data: MenuUseCase3.MenuResponse) {
        // Set on every success, before the menu list is checked.
        presenter.channelsLoaded = true
        val menus = data.menus
        // Only the first menu is used; an empty list shows the changed-menu alert.
        if (menus.isNotEmpty()) {
            val menu = menus[0]
            // Once a channel type was selected, the response goes to the loading screen once, then
            // the flag is cleared so later responses are handled here.
            if (presenter.channelSelected) {
                presenter.loadingStateInteractor.deliverLoadingResponse(data)
                presenter.channelSelected = false
            } else if (data.isRoot) {
                val redirect = menu.redirect
                if (redirect != null) {
                    val presenter = presenter
                    val contact = redirect
                    // A redirect is acted on only while the view is attached; a redirect of none
                    // of the four kinds does nothing.
                    if (presenter.view.isAttached) {
                        when {
                            contact.isUrl -> {
                                presenter.deflectedEventManager.sendEvent("url", contact.data)
                                presenter.view.openUrl(contact.data)
                            }
                            contact.isPhone -> {
                                // A phone redirect without a number prefills the input with the
                                // user's stored phone number, which may be null.
                                if (contact.data.isNullOrEmpty()) {
                                    presenter.view.openPhoneNumberInput(presenter.userInfo?.phoneNumber, "manual_redirection")
                                } else {
                                    presenter.view.openPhoneNumberInput(contact.data, "manual_redirection")
                                }
                            }
                            contact.isMessage -> {
                                presenter.deflectedEventManager.sendEvent("message", null)
                                presenter.view.openMessageFragment(null, contact.data)
                            }
                            contact.isVoicemail -> {
                                // A voicemail redirect selects this same menu with the
                                // temporary_redirection tag when call permissions are granted;
                                // otherwise the presenter handles the call as unavailable.
                                if (!PermissionHelper.hasCallPermissions(presenter.context)) {
                                    presenter.onCallUnavailable()
                                } else if (presenter.view.isAttached) {
                                    val id = menu.id
                                    presenter.view.showMenuNotification(id, "temporary_redirection")
                                    presenter.view.onMenuSelected(id, "temporary_redirection")
                                }
                            }
                        }
                    }
                } else {
                    // A root menu without a redirect shows channels only if it is a leaf; channels
                    // are filtered with the user's info, and an empty result shows the
                    // disabled-menu error.
                    if (menu.isLeaf) {
                        val channels = menu.channels.getEnabledChannels(presenter.userInfo)

                        if (channels.isNotEmpty()) {
                            presenter.selectedMenu = menu

                            if (presenter.view.isAttached) {
                                presenter.showChannels(channels)
                            }

                            // A reachable preferred channel is selected at once; otherwise the
                            // wait times of the menu's channels are fetched.
                            val reachableChannel = ChannelSelector.selectChannel(channels,
                                    presenter.ujetContext.preferredChannel)
                            if (reachableChannel != null) {
                                presenter.selectChannel(reachableChannel)
                            } else {
                                presenter.showWaitingTime()
                            }

                        } else {
                            if (presenter.view.isAttached) {
                                presenter.view.showMenuDisabledError()
                            }
                        }
                    } else {
                        if (presenter.view.isAttached) {
                            presenter.view.showMenuUpdatedAlert()
                        }
                    }
                }
            } else {
                // A response that is neither root nor awaited by the loading screen is treated as
                // a changed menu.
                if (presenter.view.isAttached) {
                    presenter.view.showMenuUpdatedAlert()
                }
            }
        } else {
            if (presenter.view.isAttached) {
                presenter.view.showMenuUpdatedAlert()
            }
        }
        presenter.forceUpdateActive = false
    }

    /**
     * Unlike onSuccess, this leaves channelsLoaded, channelSelected and forceUpdateActive
     * unchanged.
     */
    override fun onError() {
        if (presenter.view.isAttached) {
            presenter.view.showMenuDisabledError()
        }
    }

}
