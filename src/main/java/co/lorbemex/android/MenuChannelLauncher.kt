/*
 * Starts a support interaction for a chosen menu and channel by dispatching on the channel's
 * concrete type, and hands every user-visible outcome to LauncherDelegate. startChannel records
 * the menu and channel so that onCallPermissionsGranted can replay the same launch later. It
 * applies any pre-session smart action settings, then either calls the delegate directly or first
 * runs a use case through TaskExecutor whose callbacks continue the flow. voiceCallEnabled and
 * smartActionEnabled are shared flags that steer the branch taken; smartActionEnabled keeps its
 * previous value when a menu has no pre-session setting.
 */
package co.lorbemex.android

import co.lorbemex.android.clean.entity.menu.Menu
import co.lorbemex.android.clean.entity.menu.channel.Channel
import co.lorbemex.android.clean.entity.menu.channel.ExternalDeflectionLinks
import co.lorbemex.android.commons.domain.ExternalDeflectionLink
import co.lorbemex.android.data.LocalRepository

class MenuChannelLauncher(val configuration: UjetConfig, val ujetContext: ContextStore, val localRepository: LocalRepository, val apiManager: UjetApi, val useCaseHandler: TaskExecutor, val getMenus: MenuUseCase3, val getMenuPath: MenuUseCase2, val getCompany: StateChangeHandler, val delegate: LauncherDelegate) {

    interface LauncherDelegate {
        fun isEmailAvailable(): Boolean
        fun isEnhancedEmailAvailable(): Boolean
        fun isCallAvailable(): Boolean
        fun onMenuIdSelected(menuId: Int)
        fun startChannelInteraction(channelType: ChannelType, menuId: Int)
        fun startMenuChannel(menuId: Int, channelId: String?)
        fun startPstnCall(sessionId: String?, displayName: String?)
        fun startEnhancedEmailSupport(address: String, type: String?, breadcrumb: String?)
        fun startEmailSupport(address: String, type: String?)
        fun startEmailSupportForPath(address: String, type: String?, path: String?)
        fun startVoiceCall(isSingleChannel: Boolean, phoneNumber: String?)
        fun startExternalLink(link: String, type: String?, isSingleChannel: Boolean)
        fun onUnsupportedChannel()
        fun onCallUnavailable()
        fun showEmailError()
    }

    var selectedMenu: Menu? = null
    var selectedChannel: Channel? = null

    var voiceCallEnabled = false
    var smartActionEnabled = false

    /**
     * Re-runs startChannel with the stored selection, which an earlier startChannel call must have
     * set; otherwise only a warning is logged.
     */
    fun onCallPermissionsGranted() {
        val menu = selectedMenu
        val channel = selectedChannel
        if (menu != null && channel != null) {
            startChannel(menu, channel)
        } else {
            logWarning("onCallPermissionsGranted() called while selectedMenu=$menu, selectedChannel=$channel")
        }
    }

    fun startExternalDeflectionLink(link: ExternalDeflectionLink, isSingleChannel: Boolean) {
        // Links with a null or empty url are skipped silently.
        if (!link.url.isNullOrEmpty()) {
            logDebug("start external deflection links")
            delegate.startExternalLink(link.url!!, link.deflectionType, isSingleChannel)
        }
    }

    /**
     * True when a menu is selected, exactly one of its channels is enabled, and the configuration
     * does not ask to show a single channel; for example, a menu with two enabled channels yields
     * false.
     */
    val isSingleChannel: Boolean
        get() {
            val isSingleMenu = selectedMenu != null ?: false
            val isSingleChannel = selectedMenu?.channels?.getEnabledChannels(null)?.size == 1
            val isSingleMenuQue = isSingleMenu && isSingleChannel
            return isSingleMenuQue && !configuration.isShowSingleChannelEnabled
        }

    fun startChannel(menu: Menu, channel: Channel) {
        selectedMenu = menu
        selectedChannel = channel

        val sdkSettings = menu.getSdkMenuSetting()

        sdkSettings.preSessionSmartAction?.let { preSessionSetting ->
            SmartActionManager.applySmartActionSettings(preSessionSetting)
            SmartActionManager.updateSmartActions(preSessionSetting)
            // Skip-enabled pre-session settings mark SmartActionManager as initialized.
            SmartActionManager.initialized = preSessionSetting.isSkipEnabled
            smartActionEnabled = preSessionSetting.isAvailableFor(menu, channel)
        }

        if (channel is EmailChannel) {
            val address = channel.email
            val rawType = channel.deflectionType
            // A deflection type of 0 means no type is sent; any other value becomes its lowercase
            // name from DeflectionTypes.
            val type = if (rawType != 0)
                DeflectionTypes.nameOf(rawType).lowercase()
            else
                null

            // Checked in order: a missing address shows an error, then isEmailAvailable, then
            // isEnhancedEmailAvailable, which first fetches the menu's breadcrumb path; otherwise
            // the channel is reported as unsupported.
            if (address.isNullOrEmpty()) {
                delegate.showEmailError()
            } else if (delegate.isEmailAvailable()) {
                if (smartActionEnabled) {
                    delegate.startEnhancedEmailSupport(address, type, null)
                } else {
                    logDebug("start enhanced email support")
                    delegate.startEmailSupport(address, type)
                }
            } else if (delegate.isEnhancedEmailAvailable()) {
                val params = MenuUseCase2.MenuParams(menu.id, ujetContext.token)
                // On success the breadcrumb is passed on; on failure MenuActionInvoker receives
                // the address, type and menu.
                useCaseHandler.runUseCaseOrRetry(getMenuPath, params, { value: MenuUseCase2.BreadcrumbResult ->
                    if (smartActionEnabled) {
                        delegate.startEnhancedEmailSupport(address, type, value.breadcrumb)
                    } else {
                        delegate.startEmailSupportForPath(address, value.breadcrumb, type)
                    }
                }, MenuActionInvoker(this, address, type, menu))
            } else {
                delegate.onUnsupportedChannel()
            }
        } else if (channel is VoiceChannel) {
            if (delegate.isCallAvailable()) {
                // start instant call
                if (smartActionEnabled) {
                    delegate.startChannelInteraction(ChannelType.ChannelCall, menu.id)
                } else {
                    // check call wait time
                    val waitTime = localRepository.getCallRepository().getCallWaitTime()
                    val locale = localRepository.getUserPreferredLanguage()
                    // A stored wait time of 0 triggers a fetch through CallWaitTimeCallback3.
                    // Otherwise the expected connect time is now plus at least 30 seconds: a
                    // stored 10 gives now + 30000 ms, and 45 gives now + 45000 ms.
                    if (waitTime == 0) {
                        val callback = CallWaitTimeCallback3(this)
                        apiManager.getWaitTimes(menu.id, locale, callback)
                    } else {
                        val newWaitTime = System.currentTimeMillis() + Math.max(30, waitTime) * 1000L
                        localRepository.getCallRepository().saveExpectedConnectTime(newWaitTime)
                    }
                    logDebug("start instant call")
                    // The menu channel starts without waiting for the wait-time request to finish.
                    delegate.startMenuChannel(menu.id, null)
                }
            } else {
                delegate.onCallUnavailable()
            }
        } else if (channel is CallChannel) {
            logInfo("PSTN call selected")
            val sessionId = channel.sessionId
            // With a session id the PSTN call starts at once; otherwise the company is loaded, and
            // ShowCallErrorAction or CallEndAction continues with this channel.
            if (!sessionId.isNullOrEmpty()) {
                delegate.startPstnCall(sessionId, null)
            } else {
                val params = StateChangeHandler.StateChange(false, false)
                useCaseHandler.runUseCaseOrRetry(getCompany, params, ShowCallErrorAction(this, channel), CallEndAction(this, channel))
            }
        } else if (channel is VoiceCallChannel) {
            if (delegate.isCallAvailable()) {
                // The menu list is refreshed through MenuAvailabilityUpdater, but the voice call
                // starts right away without waiting for it.
                useCaseHandler.runUseCaseOrRetry(getMenus, MenuUseCase3.MenuRequest.forSelection(ujetContext.token), MenuAvailabilityUpdater(this), EmptyUnitFunction)
                // The single-channel flag is passed only when voice calls are enabled.
                val isSingleChannel = voiceCallEnabled && this.isSingleChannel
                delegate.startVoiceCall(isSingleChannel, channel.phoneNumber)
            } else {
                delegate.onCallUnavailable()
            }
        } else if (channel is DefaultChannel2) {
            // With smart actions on, the chat goes through startChannelInteraction; otherwise only
            // the menu id is reported.
            if(smartActionEnabled){
                delegate.startChannelInteraction(ChannelType.ChannelChat, menu.id)
            } else{
                delegate.onMenuIdSelected(menu.id)
            }
        } else if (channel is VoiceCallChannel2) {
            if (delegate.isCallAvailable()) {
                // start voice call right away.
                delegate.startMenuChannel(menu.id, channel.channelId)
            } else {
                delegate.onCallUnavailable()
            }
        } else if (channel is ExternalDeflectionLinks) {
            val deflLinks = channel.externalLinks
            if (deflLinks != null) {
                val enabledLinks = ArrayList<ExternalDeflectionLink>()
                // Each enabled link gets its own delegate call. The single-channel flag holds only
                // when the full list, disabled links included, has exactly one entry.
                for (link in deflLinks)
                    if (link.enabled) {
                        enabledLinks.add(link)
                    }
                for (enabledLink in enabledLinks) {
                    startExternalDeflectionLink(enabledLink, isSingleChannel && deflLinks.size == 1)
                }
            }
        }
    }

}
