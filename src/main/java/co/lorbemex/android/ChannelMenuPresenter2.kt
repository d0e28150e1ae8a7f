/*
 * Drives the channel menu screen: it decides which support channels a selected menu shows, picks
 * or auto-starts one, and routes each launch to the view. start() first requests company settings.
 * If a menu is already selected it shows that menu's enabled channels; otherwise it loads the
 * selected menu through a use case whose callback continues the flow. showChannels() may swap VoIP
 * for a phone call on a weak network and may auto-select a lone channel. If it does neither, it
 * falls through to showWaitingTime(), which loads wait times and then after-hours text or the menu
 * path. Channel launches go through MenuChannelLauncher, which calls back into the delegate
 * overrides here, and most view calls are skipped while the view is detached.
 */
package co.lorbemex.android

import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.Fragment
import co.lorbemex.android.ChannelType.*
import co.lorbemex.android.clean.entity.menu.Menu
import co.lorbemex.android.clean.entity.menu.channel.Channel
import co.lorbemex.android.clean.entity.menu.channel.ExternalDeflectionLinks
import co.lorbemex.android.common.TaskCallback
import co.lorbemex.android.data.LocalRepository

/**
 * isForceUpdate is read by start() and showChannels(); when it is set, start() refreshes menus and
 * company settings instead of auto-selecting a default channel.
 */
class ChannelMenuPresenter2(
    val configuration: ApiConfig,
    val fragment: Fragment,
    val ujetContext: ContextStore,
    val localRepository: LocalRepository,
    val apiManager: UjetApi,
    val view: ChatView2,
    val useCaseHandler: TaskExecutor,
    val getCompany: StateChangeHandler,
    val getMenus: MenuUseCase3,
    val getMenuPath: MenuUseCase2,
    val getSelectedMenu: MenuRequest,
    val getAudibleMessages: ChatInitUseCase,
    val chooseLanguage: LoadTextAction,
    val deflectedEventManager: ChatSession2,
    val saveSelectedMenu: RequestUseCase,
    val loadingStateInteractor: MenuListener,
    var isForceUpdate: Boolean
) : MenuChannelLauncher.LauncherDelegate {

    /**
     * Set by start() to match isForceUpdate each time start runs.
     */
    var forceUpdateActive = false
    /**
     * Recomputed by updateSingleChannel() on every selectChannel() call.
     */
    var singleVisibleChannel = false
    var channelsLoaded = false
    /**
     * Holds the openInPopup flag of the last external link launched.
     */
    var shouldCloseOnOpen = false
    /**
     * VoIP quality threshold passed to view.isVoipAvailable; start() replaces it with the company
     * or configured value only when fallback is enabled, and otherwise resets it to 0.85.
     */
    var fallbackSensitivity = 0.85
    /**
     * showChannels() sets this from the enabled channels and loadMenuPath passes it to
     * view.setDescription; it is only meaningful for a single-channel list.
     */
    var selectedChannelType = ChannelType.ChannelNone

    var isActive = false
    var channelSelected = false
    var isFallbackEnabled = false
    /**
     * True only when the selected menu's primary channel id equals record_ask_user; it decides
     * whether startMenuChannel shows the consent dialog and which event
     * onRecordingPermissionResult reports.
     */
    var recordingAskUser = false
    var isCallbackRequest = false
    var selectedMenu: Menu? = null
    /**
     * May be null; start() then uses configuration.pstnFallbackSensitivity, showWaitingTime()
     * fetches company settings instead, and startPstnCall treats direct PSTN prevention as off.
     */
    var userInfo: CompanySettings? = null

    /**
     * Captured once at construction, and Fragment.getContext() returns null while the fragment is
     * not attached; isCallAvailable uses this stored value rather than reading it again.
     */
    val context = fragment.context

    /**
     * Passes this presenter as the launcher delegate, so starting a channel lands back in the
     * override methods below.
     */
    val channelController = MenuChannelLauncher(configuration, ujetContext, localRepository, apiManager,
        useCaseHandler, getMenus, getMenuPath, getCompany, this)

    override fun onCallUnavailable() {
        // BLUETOOTH_CONNECT is a runtime permission from Android 12 (API 31), so it is requested
        // alongside microphone access only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            view.requestPermissions(arrayOf("android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH_CONNECT"))
        } else {
            view.requestPermissions(arrayOf("android.permission.RECORD_AUDIO"))
        }
    }

    override fun startPstnCall(callbackNumber: String?, recipientNumber: String?) {
        if (view.isAttached) {
            // Missing company settings count as not preventing direct PSTN calls.
            val preventDirectPstnCall = userInfo?.isPreventDirectPstnCall ?: false
            view.openIvrCall(CallType.InAppIvrCall, callbackNumber, preventDirectPstnCall, recipientNumber)
        }
    }

    override fun isCallAvailable(): Boolean {
        return PermissionHelper.hasCallPermissions(context)
    }

    override fun isEmailAvailable(): Boolean {
        // Email availability follows the presenter's isActive flag, not the view state.
        return isActive
    }

    override fun showEmailError() {
        if (view.isAttached) {
            view.finish()
        }
    }

    override fun onMenuIdSelected(selectedMenuId: Int) {
        if (view.isAttached) {
            view.onMenuIdSelected(selectedMenuId)
        }
    }

    override fun onUnsupportedChannel() {
        if (view.isAttached) {
            view.showNoEmailClientError()
        }
    }

    override fun startVoiceCall(userFacingName: Boolean, callbackNumber: String?) {
        if (view.isAttached) {
            view.openScheduledCall(userFacingName, callbackNumber)
        }
    }

    override fun startMenuChannel(menuId: Int, phoneNumber: String?) {
        if (view.isAttached) {
            // Without a phone number the recording setting picks the path: ask-user menus show the
            // notification and the consent dialog, while other menus log the not-asked event and
            // select the menu at once. With a number, the menu is selected directly.
            if (phoneNumber == null) {
                if (recordingAskUser) {
                    view.showMenuNotification(menuId, null)
                    view.showRecordingConsentDialog()
                } else {
                    view.requestRecordingPermission("recording_permission_not_asked")
                    view.onMenuSelected(menuId, null)
                }
            } else {
                view.showMenuNotification(menuId, phoneNumber)
                view.onMenuSelected(menuId, phoneNumber)
            }
        }
    }

    override fun isEnhancedEmailAvailable(): Boolean {
        return view.isAttached && view.isActive
    }

    override fun startEnhancedEmailSupport(enhancedEmailSource: String, conversationId: String?, messageType: String?) {
        val channelType = ChannelEmail
        if (view.isAttached) {
            view.openPsaEmailFragment(channelType, enhancedEmailSource, conversationId, messageType)
        }
    }

    override fun startEmailSupport(emailAddress: String, agentSelection: String?) {
        if (view.isAttached) {
            view.openEmailFragment(emailAddress, agentSelection)
        }
    }

    override fun startEmailSupportForPath(emailAddress: String, agentSelection: String?, emailSubject: String?) {
        if (view.isAttached) {
            view.sendEmail(emailAddress, agentSelection, emailSubject)
            view.finish()
        }
    }

    override fun startChannelInteraction(channelType: ChannelType, menuId: Int) {
        if (view.isAttached) {
            view.openPsaFragment(channelType, menuId, null)
        }
    }

    override fun startExternalLink(url: String, name: String?, openInPopup: Boolean) {
        // Stored before opening and not guarded by view.isAttached, so the flag updates even while
        // the view is detached.
        shouldCloseOnOpen = openInPopup
        view.openExternalDeflectionLink(url, name)
    }

    fun onRecordingPermissionResult(granted: Boolean) {
        if (view.isAttached) {
            // Only ask-user menus report granted or denied; for every other menu the event is not
            // asked, whatever granted is.
            val event = if (recordingAskUser) {
                if (granted) "recording_permission_granted" else "recording_permission_denied"
            } else {
                "recording_permission_not_asked"
            }
            view.requestRecordingPermission(event)
            view.restoreSavedMenu()
        }
    }

    fun shouldShowFallbackNumber(): Boolean {
        // True only when fallback is disabled, the view is attached and VoIP quality fails the
        // fallbackSensitivity check; showChannels then opens phone number input for a lone VoIP
        // channel instead of starting it.
        return !isFallbackEnabled && view.isAttached && !view.isVoipAvailable(fallbackSensitivity)
    }

    /**
     * Replaces VoIP with a PSTN call by editing the list in place. The last VoiceChannel is
     * disabled and removed, then the last CallChannel is enabled, or a new CallChannel built from
     * the VoIP channel is appended if none exists. Example: [Voice, Chat] becomes [Chat,
     * CallChannel(from Voice)], and [Voice, Call disabled] becomes [Call enabled]. A list without
     * VoIP is left untouched.
     */
    fun substituteVoipCall(channels: MutableList<Channel>) {
        var voipChannel: VoiceChannel? = null
        var callChannel: CallChannel? = null
        for (channel in channels) {
            if (channel is VoiceChannel) {
                voipChannel = channel
            }
            if (channel is CallChannel) {
                callChannel = channel
            }
        }
        if (voipChannel == null) {
            return
        }
        voipChannel.enabled = false
        channels.remove(voipChannel)
        if (callChannel == null) {
            channels.add(CallChannel(voipChannel))
        } else {
            callChannel.enabled = true
        }
        Logger2.logInfo("VoIP call is substituted because of bad network")
    }

    fun selectChannel(channel: Channel) {
        // Refreshes singleVisibleChannel and the recording flag from the current menu before
        // launching; with no selected menu only these flags change.
        updateSingleChannel(selectedMenu)
        setRecordingAskUser(selectedMenu?.primaryChannelId)
        selectedMenu?.let { channelController.startChannel(it, channel) }
    }

    fun loadMenuPath() {
        // A missing menu id is sent as Int.MIN_VALUE.
        val params = MenuUseCase2.MenuParams(
            selectedMenu?.id ?: Int.MIN_VALUE,
            ujetContext.token
        )
        // On success the breadcrumb path becomes the description, and on failure the menu name is
        // used; both are passed through localizeMenuTitle.
        useCaseHandler.runUseCaseOrRetry(
            getMenuPath,
            params,
            {
                val title = localizeMenuTitle(this, it.breadcrumb)
                view.setDescription(title, selectedChannelType)
            },
            { view.setDescription(localizeMenuTitle(this, selectedMenu?.name), selectedChannelType) })
    }

    fun start() {
        Logger2.logDebug("presenter start")
        useCaseHandler.executeOnMain(
            getCompany,
            StateChangeHandler.StateChange(false, true),
            ConnectionResponseCallback(this)
        )
        // With fallback enabled the threshold comes from company settings, or from configuration
        // if userInfo is still null; otherwise it is reset to 0.85. Example: fallback enabled, no
        // userInfo and configured sensitivity 0.7 gives 0.7.
        fallbackSensitivity =
            if (isFallbackEnabled) (userInfo?.fallbackNumberThreshold
                ?: configuration.pstnFallbackSensitivity).toDouble() else 0.85
        Logger2.logInfo("Fallback number sensitivity is [%.2f]", fallbackSensitivity)
        // A menu already held is shown at once; otherwise the selected menu is loaded and
        // PresenterCallback carries the flow forward.
        selectedMenu?.let {
            val channels = it.channels.getEnabledChannels(userInfo)
            showChannels(channels)
        } ?: useCaseHandler.executeOnMain(
            getSelectedMenu,
            MenuRequest.StringRequest(ujetContext.token),
            PresenterCallback(this)
        )
        // A forced update reloads menus for redirect and refreshes company settings through their
        // own callbacks instead of auto-selecting a channel.
        if (isForceUpdate) {
            forceUpdateActive = true
            useCaseHandler.executeWithCallback(
                getMenus,
                MenuUseCase3.MenuRequest.forRedirect(ujetContext.token),
                MenuResponseHandler(this)
            )
            useCaseHandler.executeWithCallback(
                getCompany,
                StateChangeHandler.StateChange(true),
                CompanyCacheHandler(this)
            )
        } else {
            forceUpdateActive = false
            val menu: Menu? = selectedMenu
            if (menu != null) {
                // Without a forced update, the enabled channels get the same VoIP substitution
                // that showChannels applies. ChannelSelector then picks a default using the
                // preferred channel from the context store, and that channel is launched right
                // away.
                val channels = menu.channels?.getEnabledChannels(userInfo)
                if (channels != null) {
                    if (view.isAttached &&
                        !view.isVoipAvailable(fallbackSensitivity) &&
                        isFallbackEnabled
                    ) {
                        substituteVoipCall(channels)
                    }
                    val defaultChannel = ChannelSelector.selectChannel(
                        channels,
                        ujetContext.preferredChannel
                    )
                    defaultChannel?.let(::selectChannel)
                }
            }
        }
    }

    /**
     * Channels may be null; then the view is only given the null list and showWaitingTime() runs.
     */
    fun showChannels(channels: MutableList<Channel>?) {
        if (view.isAttached &&
            !view.isVoipAvailable(fallbackSensitivity) &&
            isFallbackEnabled && channels != null
        ) {
            substituteVoipCall(channels)
        }
        view.showChannels(channels, isForceUpdate, isCallbackRequest)
        // The last enabled channel in list order sets the type, so [Email enabled, Chat disabled]
        // gives ChannelEmail; any list longer than one is reset to ChannelNone below, so the value
        // matters only for a single channel.
        channels?.forEach { channel ->
            if (channel.enabled) selectedChannelType = when (channel) {
                is EmailChannel -> ChannelEmail
                is DefaultChannel2 -> ChannelChat
                is VoiceChannel -> ChannelCall
                is CallChannel -> ChannelPstnCall
                is VoiceCallChannel -> ChannelScheduleCall
                is VoiceCallChannel2 -> ChannelVoiceMail
                is ExternalDeflectionLinks -> ChannelExternalDeflectionLinks
                else -> ChannelNone
            }
        }
        channels?.let { nonNullChannels ->
            if (nonNullChannels.size > 1) {
                selectedChannelType = ChannelNone
            }
            // A lone channel is handled only when configuration.showSingleChannelEnabled is off.
            // With no token, or for a callback request, the channel is started directly; otherwise
            // the view opens a loading state for its type. Each handled case returns before
            // showWaitingTime().
            if (nonNullChannels.size == 1) {
                val channel = nonNullChannels[0]
                if (ujetContext.token == null || isCallbackRequest) {
                    if (!configuration.showSingleChannelEnabled) {
                        if (channel is ExternalDeflectionLinks) {
                            val links = channel.externalLinks
                            // External links auto-open only when exactly one link exists; any
                            // other count falls through to the normal menu flow.
                            if (links?.size == 1) {
                                selectChannel(channel)
                                return
                            }
                        } else {
                            // A lone VoIP channel with a failing quality check asks for a phone
                            // number instead of starting the call.
                            if (channel is VoiceChannel && shouldShowFallbackNumber()) {
                                view.openPhoneNumberInput(null, null)
                                return
                            }
                            selectChannel(channel)
                            return
                        }
                    }
                } else {
                    if (!configuration.showSingleChannelEnabled) {
                        if (channel is ExternalDeflectionLinks) {
                            val links = channel.externalLinks
                            if (links?.size == 1) {
                                selectChannelType(ChannelExternalDeflectionLinks)
                                return
                            }
                        } else {
                            // Known channel types only open a loading state; any other type is
                            // started through selectChannel().
                            when (channel) {
                                is VoiceChannel -> selectChannelType(ChannelCall)
                                is DefaultChannel2 -> selectChannelType(ChannelChat)
                                is EmailChannel -> selectChannelType(ChannelEmail)
                                is CallChannel -> selectChannelType(ChannelPstnCall)
                                is VoiceCallChannel2 -> selectChannelType(ChannelVoiceMail)
                                is VoiceCallChannel -> selectChannelType(ChannelScheduleCall)
                                else -> {
                                    selectChannel(channel)
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
        showWaitingTime()
    }

    fun selectChannelType(channelType: ChannelType?) {
        if (view.isAttached) {
            view.openLoadingState(channelType)
            // channelSelected is set only when the view is attached.
            channelSelected = true
        }
    }

    fun setRecordingAskUser(defaultChannelId: String?) {
        recordingAskUser = if (defaultChannelId.isNullOrEmpty()) false else "record_ask_user" == defaultChannelId
    }

    fun showWaitingTime() {
        if (view.isAttached) {
            // Both wait times are set to -1 before the request, and WaitTimeCallback receives the
            // fetched values.
            view.setChatWaitTime(-1)
            view.setInstantCallWaitTime(-1)
        }
        val id = selectedMenu?.id
        val language = localRepository.userPreferredLanguage
        Logger2.logDebug("displayWaitingTime menu id [%d] for language [%s]", id, language)
        apiManager.getWaitTimes(id ?: Int.MIN_VALUE, language, WaitTimeCallback(this))
        val hasChannels = selectedMenu?.channels?.hasEnabledChannel() ?: false
        val hasAfterHoursMenu = selectedMenu?.getAfterHoursMenuSetting()?.message?.isEnabled ?: false

        // After-hours handling runs only when the menu has an enabled channel and its after-hours
        // message is enabled; otherwise the menu path is loaded as the description.
        if (hasChannels && hasAfterHoursMenu) {
            val companyCallback = object : TaskCallback<CompanySettings?> {
                override fun onTaskFailure() {
                    loadMenuPath()
                }

                override fun onTaskSuccess(result: CompanySettings?) {
                    val companySettings = result
                    val isAfterHoursModeEnabled = companySettings?.afterHoursSetting?.isEnabled ?: false
                    // Company-wide after-hours mode must also be on. A customized menu message
                    // becomes the title and description, a non-customized one triggers
                    // getAudibleMessages through ChatStatusListener, and with the mode off the
                    // menu path is loaded.
                    if (isAfterHoursModeEnabled) {
                        val afterHoursMessage = selectedMenu?.afterHoursMenuSetting?.message

                        if (afterHoursMessage != null && afterHoursMessage.isCustomized()) {
                            if (view.isAttached) {
                                view.setTitleAndDescription(afterHoursMessage.header, afterHoursMessage.text)
                            }
                        } else {
                            useCaseHandler.executeOnMain(
                                getAudibleMessages,
                                ChatInitUseCase.ChatInitRequest(false),
                                ChatStatusListener(this@ChannelMenuPresenter2)
                            )
                        }
                    } else {
                        loadMenuPath()
                    }
                }
            }
            // Cached company settings are applied synchronously; otherwise they are fetched, and
            // ConfigResponseHandler forwards the result to companyCallback.
            userInfo?.let {
                companyCallback.onTaskSuccess(userInfo)
            } ?: run {
                useCaseHandler.executeOnMain(
                    getCompany,
                    StateChangeHandler.StateChange(true),
                    ConfigResponseHandler(this, companyCallback)
                )
            }
        } else {
            loadMenuPath()
        }
    }

    fun updateSingleChannel(selectedMenu: Menu?) {
        // True only for exactly one enabled channel with showSingleChannelEnabled off; a null menu
        // gives false.
        singleVisibleChannel = selectedMenu != null &&
            selectedMenu.channels.getEnabledChannels(userInfo).size == 1 &&
            !configuration.showSingleChannelEnabled
    }

    companion object {

        // Right-to-left locales show the menu path segments in reverse order.
        fun localizeMenuTitle(owner: ChannelMenuPresenter2, menuTitle: String?): String? =
            owner.fragment.context?.let {
                val locale = LocaleUtils.getCurrentLocale(it)
                // Value 1 is View.LAYOUT_DIRECTION_RTL. Example: "Help / Billing / Refunds"
                // becomes "Refunds / Billing / Help"; with no fragment context the title is
                // returned unchanged.
                if (TextUtils.getLayoutDirectionFromLocale(locale) == 1) {
                    return@let menuTitle?.split(" / ")?.reversed()?.joinToString(" / ")
                }
                menuTitle
            } ?: menuTitle
    }
}
