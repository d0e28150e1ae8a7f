/*
 * Drives a support-menu screen: it loads company settings, the saved selection and the menu tree
 * through a task executor, shows child menus in a picker, and turns the user's choice into a
 * channel launch. Navigation methods first save the selection through checkDeflectionThen, then
 * either follow a redirect, push a child MenuFragment or pick a channel and hand it to a
 * MenuChannelLauncher. The launcher reports back through the LauncherDelegate overrides, which
 * open email, PSA, calls, links, chat or scheduling screens. Each view action casts the view to
 * MenuFragment and checks isAttached, since results can arrive after the fragment is detached. The
 * loading callbacks receive this presenter, and its mutable fields are shared between them and the
 * navigation code.
 */
package co.lorbemex.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.app.call.scheduled.timepicker.ScheduleTimePickerFragment
import co.lorbemex.android.app.confirmation.ConfirmationDialogFragment
import co.lorbemex.android.clean.entity.menu.Menu
import co.lorbemex.android.clean.entity.menu.MenuContactOption
import co.lorbemex.android.clean.entity.menu.channel.Channel
import co.lorbemex.android.clean.entity.menu.channel.ExternalDeflectionLinks
import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.clean.presentation.psa.PsaFragment
import co.lorbemex.android.commons.domain.ExternalDeflectionLink
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.picker.PickerSettings
import co.lorbemex.android.ui.style.UjetViewStyler
import java.util.ArrayList

/**
 * The view parameter is typed as UjetView, but every method treats it as a MenuFragment; passing
 * any other view type makes the casts throw.
 */
class MenuPresenter2(
    val configuration: UjetConfig,
    val ujetContext: ContextStore,
    val localRepository: LocalRepository,
    apiManager: UjetApi,
    val view: UjetView,
    val menuId: Int,
    val isMainMenu: Boolean,
    var fetchAudibleMessages: Boolean,
    val useCaseHandler: TaskExecutor,
    val getCompany: StateChangeHandler,
    val getMenu: MenuUseCase,
    val getMenus: MenuUseCase3,
    val getSelectedMenu: MenuRequest,
    getMenuPath: MenuUseCase2,
    val saveSelectedMenu: RequestUseCase,
    val getAudibleMessages: ChatInitUseCase,
    val deflectedEventManager: ChatSession2
) : MenuChannelLauncher.LauncherDelegate {
    /**
     * Read by updateTitle; while null, the fragment's default action bar title is used.
     */
    var selectedMenu: Menu? = null
    /**
     * Once set, loadMenu shows these menus in the picker instead of fetching menus again;
     * openDapMenu fills it from a non-leaf menu.
     */
    var childMenus: Array<Menu>? = null
    /**
     * Row preselected when showMenuPicker builds the picker; it indexes the same order as the menu
     * array.
     */
    var pickerIndex = 0
    /**
     * Passed to every getEnabledChannels call, so it decides which channels count as enabled for a
     * menu.
     */
    var menuFilter: CompanySettings? = null
    /**
     * Set only by updateSelectedState: true when a menu has exactly one enabled channel and the
     * configuration does not ask to show single channels.
     */
    var singleChannel = false
    var emailAvailable = false
    /**
     * While false, loadData may send the skip-splash request for the main menu.
     */
    var hasLoaded = false
    /**
     * True only when the menu's primary channel id is "record_ask_user"; it decides whether
     * startMenuChannel asks for recording consent first.
     */
    var recordingEnabled = false
    var selectedIsLeaf = false
    var fallbackEnabled = false
    /**
     * VoIP quality threshold passed to isVoipAvailable; applyFallbackSensitivity replaces the 0.85
     * default.
     */
    var fallbackSensitivity = 0.85
    var pending = false
    /**
     * Remembers the isExternal flag of the last link opened through startExternalLink.
     */
    var externalLinkOpened = false
    var isRoot = false
    /**
     * Receives this presenter as its delegate, so the channels it starts come back through the
     * override methods below.
     */
    val presenterHelper = MenuChannelLauncher(
        configuration,
        ujetContext,
        localRepository,
        apiManager,
        useCaseHandler,
        getMenus,
        getMenuPath,
        getCompany,
        this
    )

    /**
     * Returns without action when the menu has no enabled channel, so launchChannel is only
     * reached with a non-empty list and can safely index element 0.
     */
    fun selectChannel(menu: Menu, saveSelection: Boolean) {
        val enabledChannels = menu.getChannels().getEnabledChannels(menuFilter)
        if (enabledChannels.isEmpty()) {
            return
        }
        if ((view as MenuFragment).isAttached) {
            // The VoIP swap happens before the first channel is read. For example, [Voice, Chat]
            // with no call channel becomes [Chat, Call], so first() then returns Chat.
            if (!(view as MenuFragment).isVoipAvailable(fallbackSensitivity) && fallbackEnabled) {
                substituteVoipChannel(enabledChannels)
            }
        }
        val channel = enabledChannels.first()
        // A links channel with no links does nothing, and one with several opens the channel list
        // for the user. Only a single link falls through to launchChannel.
        if (channel is ExternalDeflectionLinks) {
            val links: List<ExternalDeflectionLink>? = channel.externalLinks
            if (links == null || links.isEmpty()) {
                return
            }
            if (links.size != 1) {
                (view as MenuFragment).openChannel()
                return
            }
        }
        launchChannel(menu, saveSelection)
    }

    /**
     * False while detached; otherwise it reports whether the hosting activity holds the call
     * permissions.
     */
    override fun isCallAvailable(): Boolean {
        return (view as MenuFragment).isAttached && PermissionHelper.hasCallPermissions((view as MenuFragment).activity)
    }

    /**
     * With no reason, the flow depends on recordingEnabled. If consent is not needed, "not asked"
     * is stored and voicemail starts at once. If it is needed, a message and a consent dialog with
     * request code 1003 are shown, and the call is not started here. With a reason, voicemail
     * starts directly without asking.
     */
    override fun startMenuChannel(menuId: Int, reason: String?) {
        if (!(view as MenuFragment).isAttached) {
            return
        }
        if (reason == null) {
            if (!recordingEnabled) {
                val fragment = view as MenuFragment
                val activity = fragment.activity
                if (activity != null && fragment.isAttached) {
                    val appContext = activity.applicationContext
                    VoiceMailPreferences.store.saveRecordingPermission(
                        "recording_permission_not_asked",
                        appContext
                    )
                }
                (view as MenuFragment).startVoicemailCall(menuId, null)
                return
            }
            (view as MenuFragment).showMessage(menuId, null)
            val fragment = view as MenuFragment
            val activity = fragment.activity
            if (activity != null && fragment.isAttached) {
                val formatted =
                    Html.fromHtml(
                        fragment.getString(
                            R.string.ujet_ask_to_record_description,
                            AppInfoUtils.getAppLabel(activity.applicationContext)
                        )
                    )
                        .toString()
                val title = fragment.getString(R.string.ujet_channel_title)
                val positive = fragment.getString(R.string.ujet_common_yes)
                val negative = fragment.getString(R.string.ujet_common_no)
                ConfirmationDialogFragment.FACTORY.create(
                    "MenuFragment",
                    1003,
                    title,
                    formatted,
                    positive,
                    negative
                )
                    .show(
                        fragment.parentFragmentManager,
                        "Confirmation Dialog Fragment"
                    )
            }
        } else {
            (view as MenuFragment).showMessage(menuId, reason)
            (view as MenuFragment).startVoicemailCall(menuId, reason)
        }
    }

    /**
     * The granted flag only matters when recording consent applies; otherwise "not asked" is
     * stored whatever the user chose.
     */
    fun handleRecordingPermission(granted: Boolean) {
        if (!(view as MenuFragment).isAttached) {
            return
        }
        val recordingPermission: String
        recordingPermission = if (recordingEnabled) {
            if (granted) "recording_permission_granted" else "recording_permission_denied"
        } else {
            "recording_permission_not_asked"
        }
        val fragment = view as MenuFragment
        val activity = fragment.activity
        if (activity != null && fragment.isAttached) {
            val appContext = activity.applicationContext
            VoiceMailPreferences.store.saveRecordingPermission(recordingPermission, appContext)
        }
        val currentFragment = view as MenuFragment
        val currentActivity = currentFragment.activity
        if (currentActivity != null && currentFragment.isAttached) {
            val appContext = currentActivity.applicationContext
            // The menu id and reason are read back from the private internal_data preferences. A
            // missing id yields Int.MIN_VALUE and a missing reason yields null, and both are
            // passed straight to startVoicemailCall.
            val preferences: SharedPreferences =
                appContext.getSharedPreferences("co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE)
            currentFragment.startVoicemailCall(
                preferences.getInt("menu_id", Int.MIN_VALUE),
                preferences.getString("voice_mail_reason", null)
            )
        }
    }

    /**
     * All work runs after the selection save finishes. Because RunnableCallback runs the block on
     * success and on error, navigation continues even if the save fails.
     */
    fun navigateToMenu(menu: Menu) {
        checkDeflectionThen(menu, Runnable {
            if (!(view as MenuFragment).isAttached) {
                return@Runnable
            }
            selectedIsLeaf = false
            updateSelectedState(menu)
            updateRecordingFlag(menu.getPrimaryChannelId())
            val queues = menu.deflectionToQueueSettings
            if (queues != null && queues.isNotEmpty()) {
                var destination: Int
                // The events form a chain: each queue's destination is the next queue's id, and
                // the last queue points at the menu itself. For example, queues 10 and 20 under
                // menu 7 give events 10→20 and 20→7.
                for (i in queues.indices) {
                    if (i == queues.size - 1) {
                        destination = menu.id
                    } else {
                        val next = i + 1
                        destination = if (next < queues.size) queues[next].queueId else 0
                    }
                    val type = queues[i].deflectionType
                    val queueId = queues[i].queueId
                    // The state is reset before each event and the session key is read afresh. An
                    // event is only queued when a session exists and both ids are positive.
                    deflectedEventManager.resetState()
                    val session = deflectedEventManager.sessionKey
                    if (session != null && queueId > 0 && destination > 0) {
                        deflectedEventManager.enqueue(
                            DeflectEventHandler.DeflectEventRequest(
                                DeflectedEventData.from(
                                    AnalyticsEvent.createQueueDeflection(
                                        session,
                                        queueId,
                                        destination,
                                        type
                                    )
                                )
                            )
                        )
                    }
                }
            }
            // A redirect takes precedence over the menu's own channels and children.
            if (menu.getRedirect() != null) {
                val option = menu.getRedirect()
                handleContactOption(menu, option!!)
            } else if (menu.isLeaf) {
                val enabledChannels =
                    menu.getChannels().getEnabledChannels(menuFilter)
                // A single enabled channel goes through selectChannel without re-saving, because
                // the selection was already saved by checkDeflectionThen above.
                if (enabledChannels.size == 1) {
                    selectChannel(menu, false)
                } else {
                    if ((view as MenuFragment).isAttached &&
                        !(view as MenuFragment).isVoipAvailable(fallbackSensitivity) &&
                        fallbackEnabled
                    ) {
                        substituteVoipChannel(enabledChannels)
                    }
                    // ChannelSelector matches the enabled channels against the stored preferred
                    // channel. With no match, the user chooses from the channel list.
                    val channel = ChannelSelector.selectChannel(
                        enabledChannels,
                        ujetContext.preferredChannel
                    )
                    if (channel != null) {
                        updateRecordingFlag(menu.getPrimaryChannelId())
                        presenterHelper.startChannel(menu, channel)
                    } else {
                        (view as MenuFragment).openChannel()
                    }
                }
            } else {
                // A menu with children gets its own MenuFragment, tagged by the menu id.
                FragmentUtils.replaceFragment(
                    view as MenuFragment,
                    MenuFragment.newInstance(menu.id),
                    MenuFragment.formatTag(menu.id)
                )
            }
        })
    }

    /**
     * Reloads menus with a redirect-type request; MenuLoadCallback2 receives the result with this
     * presenter.
     */
    fun refreshMenus() {
        val request = MenuUseCase3.MenuRequest.forRedirect(ujetContext.token)
        useCaseHandler.executeWithCallback(
            getMenus,
            request,
            MenuLoadCallback2(this)
        )
    }

    fun showSubMenus() {
        // A null or empty child list shows the disabled dialog instead of an empty picker.
        if ((childMenus?.size ?: 0) == 0) {
            (view as MenuFragment).showDisabledDialog()
            return
        }

        showMenuPicker(childMenus!!)
        if ((view as MenuFragment).isAttached) {
            val fragment = view as MenuFragment
            // Re-enables the next button and hides the loading indicator that loadMenu turned on.
            fragment.nextButton!!.setEnabled(true)
            fragment.nextButton!!.setIndicatorVisible(false)
        }
    }

    fun showMenuPicker(menus: Array<Menu>) {
        if ((view as MenuFragment).isAttached) {
            // Titles are added in array order, so a picker row index maps directly to the same
            // index in menus.
            val titles = ArrayList<String>(menus.size)
            for (menu in menus) {
                titles.add(menu.name)
            }
            val index = pickerIndex
            val fragment = view as MenuFragment
            val settings = PickerSettings.Builder()
                .withBackgroundColor(fragment.ujetStyle().pickerBackgroundColor)
                .withItems(titles, index)
                .build()
            fragment.picker!!.setSettings(settings)
            UjetViewStyler.stylePickerView(fragment.ujetStyle(), fragment.picker!!)
            fragment.picker!!.visibility = View.VISIBLE
            // Hides the state view that loadMenu used for the loading text.
            fragment.stateView!!.visibility = View.INVISIBLE
        }
    }

    fun updateTitle() {
        if (!(view as MenuFragment).isAttached) {
            return
        }
        val menu = selectedMenu
        if (menu != null) {
            val title = menu.name
            // The activity is cast to BaseActivity to reach the support action bar; if there is no
            // activity, the title is left unchanged.
            val activity: AppCompatActivity? = (view as MenuFragment).activity as BaseActivity?
            if (activity != null) {
                val supportActionBar: ActionBar? = activity.supportActionBar
                supportActionBar?.setTitle(title)
            }
        } else {
            (view as MenuFragment).setActionBarTitle()
        }
    }

    fun updateSelectedState(menu: Menu?) {
        // A null menu compares null with 1, which yields false, so singleChannel becomes false.
        // With one enabled channel and single-channel display turned off in the configuration, it
        // becomes true.
        val hasSingleChannel = menu?.getChannels()?.getEnabledChannels(menuFilter)?.size == 1
        singleChannel = hasSingleChannel && !configuration.isShowSingleChannelEnabled
    }

    fun updateRecordingFlag(channelId: String?) {
        // Only the exact id "record_ask_user" enables consent; null, blank or any other id gives
        // false.
        recordingEnabled = if (!channelId.isNullOrBlank()) "record_ask_user" == channelId else false
    }

    /**
     * Only the first VoiceChannel is swapped. The PSTN channel is looked up before removal, and it
     * is enabled if it exists; otherwise a CallChannel built from the VoIP channel is appended. A
     * list without VoIP is left unchanged.
     */
    fun substituteVoipChannel(channels: MutableList<Channel>) {
        val voipChannel = channels.filterIsInstance<VoiceChannel>().firstOrNull()
        val pstnChannel: Channel? = channels.filterIsInstance<CallChannel>().firstOrNull()
        if (voipChannel == null) {
            return
        }
        voipChannel.enabled = false
        channels.remove(voipChannel)
        if (pstnChannel == null) {
            channels.add(CallChannel(voipChannel))
        } else {
            pstnChannel.enabled = true
        }
        Logger.d("VoIP call is substituted because of bad network")
    }

    /**
     * Entry point for a menu chosen outside the normal tree walk. A redirect pops the current
     * fragment after saving and then follows the redirect. A leaf is routed by its enabled channel
     * count: zero shows the disabled dialog, one goes through selectChannel with saving, and more
     * are saved and then resolved through ChannelSelector.
     */
    fun openDapMenu(dapMenu: Menu) {
        if (dapMenu.getRedirect() != null) {
            checkDeflectionThen(dapMenu, Runnable {
                if ((view as MenuFragment).isAttached) {
                    (view as MenuFragment).parentFragmentManager.popBackStack()
                }
                val option = dapMenu.getRedirect()
                handleContactOption(dapMenu, option!!)
            })
        } else if (dapMenu.isLeaf) {
            val enabledChannels = dapMenu.getChannels().getEnabledChannels(menuFilter)
            if (enabledChannels.size == 0) {
                if ((view as MenuFragment).isAttached) {
                    (view as MenuFragment).showDisabledDialog()
                }
            } else if (enabledChannels.size == 1) {
                selectChannel(dapMenu, true)
            } else {
                checkDeflectionThen(dapMenu, Runnable {
                    if ((view as MenuFragment).isAttached) {
                        if (!(view as MenuFragment).isVoipAvailable(fallbackSensitivity) && fallbackEnabled) {
                            substituteVoipChannel(enabledChannels)
                        }
                    }
                    val channel = ChannelSelector.selectChannel(enabledChannels, ujetContext.preferredChannel)
                    if (channel != null) {
                        updateRecordingFlag(dapMenu.getPrimaryChannelId())
                        presenterHelper.startChannel(dapMenu, channel)
                    } else if ((view as MenuFragment).isAttached) {
                        (view as MenuFragment).parentFragmentManager.popBackStack()
                        (view as MenuFragment).openChannel()
                    }
                })
            }
        } else {
            // A non-leaf menu is shown as a picker on the current screen instead of pushing a new
            // fragment.
            childMenus = dapMenu.children
            showSubMenus()
        }
    }

    /**
     * ChannelSelector's result only chooses the branch; the channel passed to startChannel is
     * always the first enabled one. When saveSelection is true, the state updates and the launch
     * wait for the save callback. Otherwise they happen immediately.
     */
    fun launchChannel(menu: Menu, saveSelection: Boolean) {
        val enabledChannels = menu.getChannels().getEnabledChannels(menuFilter)
        val channel = ChannelSelector.selectChannel(enabledChannels, ujetContext.preferredChannel)
        if (saveSelection) {
            if (channel != null) {
                checkDeflectionThen(menu, Runnable {
                    selectedIsLeaf = menu.isLeaf
                    updateSelectedState(menu)
                    updateRecordingFlag(menu.getPrimaryChannelId())
                    presenterHelper.startChannel(menu, enabledChannels[0])
                })
            } else {
                // With no preferred match and single-channel display turned on, the user is sent
                // back to the channel list. With that display turned off, the first enabled
                // channel starts anyway.
                checkDeflectionThen(
                    menu,
                    if (configuration.isShowSingleChannelEnabled) {
                        Runnable {
                            if ((view as MenuFragment).isAttached) {
                                (view as MenuFragment).parentFragmentManager.popBackStack()
                                (view as MenuFragment).openChannel()
                            }
                        }
                    } else {
                        Runnable {
                            selectedIsLeaf = menu.isLeaf
                            updateSelectedState(menu)
                            updateRecordingFlag(menu.getPrimaryChannelId())
                            presenterHelper.startChannel(menu, enabledChannels[0])
                        }
                    }
                )
            }
        } else if (channel != null || !configuration.isShowSingleChannelEnabled) {
            updateSelectedState(menu)
            updateRecordingFlag(menu.getPrimaryChannelId())
            presenterHelper.startChannel(menu, enabledChannels[0])
        } else {
            (view as MenuFragment).openChannel()
        }
    }

    /**
     * Handles the four redirect kinds in order: URL, phone, message, voicemail. An option matching
     * none of them does nothing.
     */
    fun handleContactOption(menu: Menu, contactOption: MenuContactOption) {
        if (!(view as MenuFragment).isAttached) {
            return
        }
        if (contactOption.isUrl) {
            val url = contactOption.data
            deflectedEventManager.sendEvent("url", url)
            val fragment = view as MenuFragment
            val activity: Activity? = fragment.activity
            if (activity != null && fragment.isAttached) {
                // The URL opens in an external viewer, and the hosting activity is then finished,
                // which closes the menu flow.
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(contactOption.data)))
                activity.finish()
            }
        } else if (contactOption.isPhone) {
            // Blank or null redirect data falls back to the configured fallback phone number.
            val phoneNumber = if (contactOption.data.isNullOrBlank()) configuration.fallbackPhoneNumber else contactOption.data
            if (!(view as MenuFragment).isAttached) {
                return
            }
            (view as MenuFragment).openPhoneNumberInput(phoneNumber, "manual_redirection")
        } else if (contactOption.isMessage) {
            deflectedEventManager.sendEvent("message", null)
            val redirectMessage = contactOption.data
            FragmentUtils.replaceFragment(
                view as MenuFragment,
                MessageFragment.newInstance(redirectMessage),
                "MessageFragment"
            )
        } else if (contactOption.isVoicemail) {
            // Without call permissions it requests audio permissions with request code 2, and the
            // redirection message is not shown on this path.
            if (!PermissionHelper.hasCallPermissions((view as MenuFragment).activity)) {
                PermissionHelper.requestAudioPermissions(view as MenuFragment, 2)
            } else {
                showRedirectionMessages(menu)
            }
        }
    }

    /**
     * Uses the fixed reason "temporary_redirection" for both the message and the voicemail call.
     */
    fun showRedirectionMessages(menu: Menu) {
        if ((view as MenuFragment).isAttached) {
            (view as MenuFragment).showMessage(menu.id, "temporary_redirection")
            (view as MenuFragment).startVoicemailCall(menu.id, "temporary_redirection")
        }
    }

    override fun isEnhancedEmailAvailable(): Boolean {
        if (!(view as MenuFragment).isAttached) {
            return false
        }
        // A null activity also reports email as unavailable.
        val activity: Context = (view as MenuFragment).activity ?: return false
        // Checks whether any installed app can send an e-mail
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        // Any positive count of matching activities counts as available.
        return activity.packageManager.queryIntentActivities(intent, 0).size > 0
    }

    /**
     * Opens the PSA screen for email, passing the channel type name, address, deflection type and
     * title as fragment arguments.
     */
    override fun startEnhancedEmailSupport(
        email: String,
        deflectionType: String?,
        emailTitle: String?
    ) {
        val channelType = ChannelType.ChannelEmail
        if ((view as MenuFragment).isAttached) {
            val fragment = view as MenuFragment
            val psaFragment = PsaFragment()
            val bundle = Bundle()
            bundle.putString("psa_channel_type", channelType.name)
            bundle.putString("psa_email", email)
            bundle.putString("psa_deflection_type", deflectionType)
            bundle.putString("psa_email_title", emailTitle)
            psaFragment.arguments = bundle
            FragmentUtils.replaceFragment(fragment, psaFragment, "PSA Fragment")
        }
    }

    /**
     * Shows a long toast saying no email client is available, only while an activity is present.
     */
    override fun onUnsupportedChannel() {
        if ((view as MenuFragment).isAttached) {
            val fragment = view as MenuFragment
            val message = fragment.getString(R.string.ujet_error_no_email_client)
            val activity: FragmentActivity? = fragment.activity
            if (activity != null && fragment.isAttached) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Opens the phone number input with the given number and reason; does nothing while detached.
     */
    override fun startPstnCall(phoneNumber: String?, reason: String?) {
        if ((view as MenuFragment).isAttached) {
            (view as MenuFragment).openPhoneNumberInput(phoneNumber, reason)
        }
    }

    /**
     * Returns the stored flag without checking for installed mail apps, unlike
     * isEnhancedEmailAvailable.
     */
    override fun isEmailAvailable(): Boolean {
        return emailAvailable
    }

    /**
     * The menu event is reported before the in-app email form replaces this fragment;
     * deflected_from_call is always false on this path.
     */
    override fun startEmailSupport(email: String, deflectionType: String?) {
        if ((view as MenuFragment).isAttached) {
            val fragment = view as MenuFragment
            fragment.reportMenuEvent(email, deflectionType)
            val emailFragment = EmailFragment()
            val bundle = Bundle()
            bundle.putString("customer_email", email)
            bundle.putString("email_deflection_type", deflectionType)
            bundle.putBoolean("deflected_from_call", false)
            emailFragment.arguments = bundle
            FragmentUtils.replaceFragment(fragment, emailFragment, "EmailFragment")
        }
    }

    /**
     * The fragment is finished before the email is composed. The title is wrapped in brackets for
     * the subject, so "Billing" becomes "[Billing]".
     */
    override fun startEmailSupportForPath(email: String, title: String?, deflectionType: String?) {
        if ((view as MenuFragment).isAttached) {
            (view as MenuFragment).finish()
            val fragment = view as MenuFragment
            val activity: Context? = fragment.activity
            if (activity != null) {
                fragment.reportMenuEvent(email, deflectionType)
                EmailComposer.sendEmail(
                    activity,
                    email,
                    activity.getString(R.string.ujet_email_subject, String.format("[%s]", title))
                )
            }
        }
    }

    /**
     * Email errors simply close the fragment.
     */
    override fun showEmailError() {
        (view as MenuFragment).finish()
    }

    /**
     * Requests audio permissions with request code 1, which differs from the voicemail request
     * code 2.
     */
    override fun onCallUnavailable() {
        if ((view as MenuFragment).isAttached) {
            PermissionHelper.requestAudioPermissions(view as MenuFragment, 1)
        }
    }

    /**
     * Saves the menu id with the current token on the main executor and then runs the block. Every
     * selection path above uses this to make the save happen first.
     */
    fun checkDeflectionThen(menu: Menu, runnable: Runnable) {
        val request = RequestUseCase.RequestValues(menu.id, ujetContext.token)
        useCaseHandler.executeOnMain(
            saveSelectedMenu,
            request,
            RunnableCallback(runnable)
        )
    }

    /**
     * The flag is stored before the link opens, so it reflects the most recent link.
     */
    override fun startExternalLink(url: String, title: String?, isExternal: Boolean) {
        externalLinkOpened = isExternal
        (view as MenuFragment).openExternalLink(url, title)
    }

    override fun startVoiceCall(
        postCallSettings: Boolean,
        selectedItemTag: String?
    ) {
        if (!(view as MenuFragment).isAttached) {
            return
        }
        val fragment = view as MenuFragment
        // Deflection is only tracked when a tag is present.
        if (!TextUtils.isEmpty(selectedItemTag)) {
            fragment.trackDeflection(selectedItemTag, "scheduled_call", null)
        }
        // When postCallSettings is true, the activity is finished and the time picker starts as
        // its own activity. Otherwise, ScheduleTimePickerFragment replaces this fragment in place.
        if (postCallSettings) {
            val activity = fragment.activity
            if (activity == null || !fragment.isAttached) {
                return
            }
            activity.finish()
            UjetScheduleTimePickerActivity.launcher.start(
                activity,
                selectedItemTag
            )
        } else {
            val bundle = Bundle()
            bundle.putString("schedule_call_deflection_type", selectedItemTag)
            val timePickerFragment = ScheduleTimePickerFragment()
            timePickerFragment.arguments = bundle
            FragmentUtils.replaceFragment(fragment, timePickerFragment, "ScheduleTimePickerFragment")
        }
    }

    /**
     * Finishes the menu activity and starts the chat service for the chosen menu; nothing happens
     * while detached.
     */
    override fun onMenuIdSelected(menuId: Int) {
        val fragment = view as MenuFragment
        val activity = fragment.activity
        if (activity == null || !fragment.isAttached) {
            return
        }
        activity.finish()
        UjetChatService.start(activity, menuId)
    }

    /**
     * Same PSA screen as email, but keyed by menu id with a null voicemail reason.
     */
    override fun startChannelInteraction(
        channelType: ChannelType,
        menuId: Int
    ) {
        if ((view as MenuFragment).isAttached) {
            val fragment = view as MenuFragment
            val psaFragment = PsaFragment()
            val bundle = Bundle()
            bundle.putString("psa_channel_type", channelType.name)
            bundle.putInt("psa_menu_id", menuId)
            bundle.putString("psa_voice_mail_reason", null)
            psaFragment.arguments = bundle
            FragmentUtils.replaceFragment(fragment, psaFragment, "PSA Fragment")
        }
    }

    /**
     * Requests are issued in order: company info, saved selection, menu tree, optional
     * skip-splash, then audible messages. Their callbacks receive this presenter and fill its
     * state.
     */
    fun loadData() {
        if (!(view as MenuFragment).isAttached) {
            return
        }

        // Load company info
        val request = StateChangeHandler.StateChange(false, true)
        useCaseHandler.executeOnMain(getCompany, request, CompanyInfoCallback2(this))

        // Check if a menu is already selected
        useCaseHandler.executeOnMain(
            getSelectedMenu,
            MenuRequest.StringRequest(ujetContext.token),
            UseCaseCallback(this)
        )

        // Menu load
        loadMenu()

        // SkipSplash
        if (ujetContext.isSkipSplash && isMainMenu && !hasLoaded) {
            // Only sent for the main menu, when the context asks to skip the splash and nothing
            // has loaded yet.
            useCaseHandler.executeWithCallback(
                getCompany,
                StateChangeHandler.StateChange(true),
                FaqNavigationCallback(this)
            )
        }

        // Load audible messages from chat session
        if (fetchAudibleMessages) {
            useCaseHandler.execute(
                getAudibleMessages,
                ChatInitUseCase.ChatInitRequest(true)
            )
            // Cleared after the first request, so audible messages are fetched at most once per
            // presenter.
            fetchAudibleMessages = false
        }
    }

    /**
     * When cached child menus exist, the picker and title are shown without any request.
     */
    fun loadMenu() {
        if (childMenus != null) {
            showSubMenus()
            updateTitle()
            return
        }

        // Enters the loading state: next button disabled, indicator on, picker hidden and loading
        // text shown.
        if ((view as MenuFragment).isAttached) {
            val fragment = view as MenuFragment
            fragment.nextButton!!.setEnabled(false)
            fragment.nextButton!!.setIndicatorVisible(true)
            fragment.picker!!.visibility = View.INVISIBLE
            fragment.stateView!!.setText(R.string.ujet_common_loading)
            fragment.stateView!!.visibility = View.VISIBLE
        }

        // A menu id of 0 loads the menu list for selection; any other id loads just that menu.
        if (menuId == 0) {
            useCaseHandler.executeOnMain(
                getMenus,
                MenuUseCase3.MenuRequest.forSelection(ujetContext.token),
                MenuResponseListener(this)
            )
            // Runs right after the request is issued, so it uses whatever selectedMenu holds at
            // that moment.
            updateTitle()
        } else {
            val request = MenuUseCase.MenuRequest(menuId, ujetContext.token, false)
            useCaseHandler.executeOnMain(getMenu, request, MenuUpdateCallback(this))
        }
    }

    /**
     * Runs the same block whether the use case succeeds or fails, so callers never need error
     * handling.
     */
    class RunnableCallback(val runnable: Runnable) :
        UseCase.ResultCallback<RequestUseCase.EmptyResponse> {
        override fun onSuccess(response: RequestUseCase.EmptyResponse) {
            runnable.run()
        }

        override fun onError() {
            runnable.run()
        }
    }

    companion object {
        /**
         * With fallback enabled, the company threshold is used, or the configured PSTN sensitivity
         * if the threshold is null. For example, a null threshold with a configured 0.7 gives 0.7.
         * With fallback disabled, the value resets to 0.85.
         */
        @JvmStatic
        fun applyFallbackSensitivity(presenter: MenuPresenter2, settings: CompanySettings) {
            val sensitivity = if (presenter.fallbackEnabled) {
                settings.fallbackNumberThreshold ?: presenter.configuration.pstnFallbackSensitivity
            } else {
                0.85
            }
            presenter.fallbackSensitivity = sensitivity
            Logger.d("Fallback number sensitivity is [%.2f]", sensitivity)
        }
    }
}
