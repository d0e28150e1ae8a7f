package co.lorbemex.android

/**
 * Only the first menu of a response is used; an empty list shows the menu list.
 */
class MenuResponseHandler(val presenter: MenuPresenter) : UseCaseHandler.UseCaseCallback<GetMenus.ResponseValue> {

    override fun onSuccess(data: GetMenus.ResponseValue) {
        // Both flags are reset on every response. leafMenuLoaded becomes true only for a root leaf
        // menu with no redirect.
        presenter.menuLoaded = true
        presenter.leafMenuLoaded = false
        val menus = data.menus
        if (menus.isNotEmpty()) {
            val menu = menus[0]
            // A forwarded response goes to responseListener once, then the flag is cleared so
            // later responses are handled here.
            if (presenter.forwardResponse) {
                presenter.responseListener.onResponse(data)
                presenter.forwardResponse = false
            } else if (data.isRoot) {
                val redirect = menu.redirect
                if (redirect != null) {
                    val presenter = presenter
                    val contact = redirect
                    // A redirect is dropped if the view is detached.
                    if (presenter.view.isAttached) {
                        when {
                            contact.isUrl -> {
                                presenter.tracker.trackRedirection("url", contact.data)
                                presenter.view.openUrl(contact.data)
                            }
                            contact.isPhone -> {
                                // An empty phone redirect falls back to the phone number from
                                // settings.
                                if (contact.data.isNullOrEmpty()) {
                                    presenter.view.callPhoneNumber(presenter.settings.phoneNumber, "manual_redirection")
                                } else {
                                    presenter.view.callPhoneNumber(contact.data, "manual_redirection")
                                }
                            }
                            contact.isMessage -> {
                                presenter.tracker.trackRedirection("message", null)
                                presenter.view.openMessaging(null, contact.data)
                            }
                            contact.isVoicemail -> {
                                // Without permission, permissions are requested and the redirect
                                // is not started.
                                if (!PermissionHelper.isGranted(presenter.context)) {
                                    presenter.requestPermissions()
                                } else if (presenter.view.isAttached) {
                                    val id = menu.id
                                    presenter.view.setRedirectMenu(id, "temporary_redirection")
                                    presenter.view.startRedirect(id, "temporary_redirection")
                                }
                            }
                        }
                    }
                } else {
                    if (menu.isLeaf) {
                        presenter.leafMenuLoaded = true
                        val channels = menu.channels.getChannels(presenter.channelOptions)

                        if (channels.isNotEmpty()) {
                            presenter.selectedMenu = menu

                            if (presenter.view.isAttached && !presenter.view.isShowing(presenter.channelScreen) &&
                                    presenter.autoShowChannels) {
                                presenter.showChannels(channels)
                            }

                            // A reachable preferred channel is selected at once; otherwise the
                            // menu's channels are fetched.
                            val reachableChannel = ChannelSelector.findChannel(channels,
                                    presenter.menuOptions.preferredChannel)
                            if (reachableChannel != null) {
                                presenter.selectChannel(reachableChannel)
                            } else {
                                presenter.setChannels(channels)
                                val menuId = menu.id
                                presenter.useCaseHandler.execute(presenter.menuChannelsUseCase,
                                        MenuChannelsUseCase.RequestValues(menuId, presenter.menuOptions.channelKey),
                                        MenuChannelsCallback(presenter))
                            }

                        } else {
                            if (presenter.view.isAttached) {
                                presenter.view.showMenuError()
                            }
                        }
                    } else {
                        if (presenter.view.isAttached) {
                            presenter.view.showMenuList()
                        }
                    }
                }
            } else {
                if (presenter.view.isAttached) {
                    presenter.view.showMenuList()
                }
            }
        } else {
            if (presenter.view.isAttached) {
                presenter.view.showMenuList()
            }
        }
        // Cleared only on success; onError leaves this flag unchanged.
        presenter.fetchingMenu = false
    }

    override fun onError() {
        if (presenter.view.isAttached) {
            presenter.view.showMenuError()
        }
    }

}
