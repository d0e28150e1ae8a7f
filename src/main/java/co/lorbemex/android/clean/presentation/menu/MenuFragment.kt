/*
 * Shows a picker of child menus supplied by a presenter and moves to the chosen one when Next is
 * tapped. It also serves as the view the presenter calls back to open channels, phone input,
 * external links, voicemail calls and dialogs. onCreate builds the presenter and registers the
 * dialog-result listener, and onResume then either reloads data or handles the return from an
 * external link. The picker writes the presenter's pickerIndex, and the Next button and permission
 * results read it back. Dialog results come back through onFragmentResult keyed by request code,
 * and they finish the activity, pass the choice on, or reload.
 */
package co.lorbemex.android.clean.presentation.menu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep

import co.lorbemex.android.BaseFragment
import co.lorbemex.android.FlagResponseCallback
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.Logger
import co.lorbemex.android.MenuPresenter2
import co.lorbemex.android.MenuRequest
import co.lorbemex.android.MenuUseCase
import co.lorbemex.android.MenuUseCase3
import co.lorbemex.android.NetworkMonitor
import co.lorbemex.android.PermissionHelper
import co.lorbemex.android.R
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.UjetErrorCode
import co.lorbemex.android.UjetView
import co.lorbemex.android.VoiceMailPreferences
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.channel.ChannelFragment
import co.lorbemex.android.app.confirmation.ConfirmationDialogFragment
import co.lorbemex.android.app.error.AlertDialogFragment
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.picker.Picker
import co.lorbemex.android.ui.style.UjetViewStyler

import java.util.Locale
import java.util.concurrent.TimeUnit

class MenuFragment @Keep constructor() : BaseFragment(), UjetView {

    companion object {

        /**
         * Amount of time allowed to view web content.
         */
        @JvmField
        val EXTERNAL_LINK_DELAY_MS = TimeUnit.MINUTES.toMillis(5)

        /**
         * Uses the English locale so the digits stay ASCII whatever the device locale, e.g. 7
         * gives "MenuFragment_7".
         */
        @JvmStatic
        fun formatTag(badgeNumber: Int): String {
            return String.format(Locale.ENGLISH, "MenuFragment_%d", badgeNumber)
        }

        @JvmStatic
        fun newInstance(menuId: Int): MenuFragment {
            return MenuFragment().apply {
                val args = Bundle()
                args.putInt("menu_id", menuId)
                arguments = args
            }
        }
    }

    /**
     * Assigned in onCreate after the activity and context checks. The picker listener, Next
     * button, permission results and dialog results all read it.
     */
    lateinit var presenter: MenuPresenter2

    /**
     * The view references are set in onCreateView and nulled in onDestroyView, so the fragment
     * does not keep destroyed views alive.
     */
    @JvmField
    var picker: Picker? = null
    @JvmField
    var nextButton: FancyButton? = null
    @JvmField
    var stateView: TextView? = null

    /**
     * Copied from the arguments in onCreate and handed to the presenter.
     */
    @JvmField
    var faqStatus = false
    @JvmField
    var fetchAudibleMessages = false
    /**
     * Set to true only after an external link activity starts. onResume reads it and clears it to
     * tell a return from the browser apart from a normal resume.
     */
    @JvmField
    var externalLinkOpened = false
    /**
     * Set by the delayed runnable posted in openExternalLink. Once true, the next return from a
     * link finishes the activity instead of asking the user.
     */
    @JvmField
    var finishRequested = false

    /**
     * Registered in onResume and unregistered in onPause. startVoicemailCall asks it whether the
     * device is offline.
     */
    @JvmField
    val activityTracker = NetworkMonitor()
    /**
     * Runs the delayed finish-request runnable. Its callbacks are cleared on return from a link
     * and in onDestroy.
     */
    @JvmField
    val handler = Handler()

    /**
     * Gates dialogs, toasts and finishing. DialogFragment.show after the state is saved would
     * throw IllegalStateException.
     */
    override fun isAttached(): Boolean {
        return isAdded && !isStateSaved
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        val context = context
        // Without a host, none of the providers below can be built, so the activity is finished
        // before the presenter is assigned.
        if (activity == null || context == null) {
            finish()
            return
        }

        // Falls back to 0 when the fragment was created without arguments.
        var menuId = 0
        val args = arguments
        if (args != null) {
            menuId = args.getInt("menu_id", 0)
            faqStatus = args.getBoolean("faq_status", false)
            fetchAudibleMessages = args.getBoolean("fetch_audible_messages", false)
        }

        val configuration = ServiceProvider.provideConfiguration()
        val router = router

        val localRepository = LocalRepository.getInstance(context, ServiceProvider.provideConfiguration())
        val sessionState = apiManager()
        val useCaseHandler = ServiceProvider.provideUseCaseHandler()

        val ticketUseCase = ServiceProvider.provideTicketUseCase(activity)
        val remoteDataSource = ServiceProvider.provideRemoteDataSource(activity)
        val languageManager = ServiceProvider.provideNetworkStore(activity)
        val menuUseCase = MenuUseCase(remoteDataSource, languageManager)
        val settingsManager = ServiceProvider.provideSettingsRepository(activity)
        val analyticsManager = ServiceProvider.provideAnalyticsRepository(activity)
        val eventUseCase = ServiceProvider.provideFeedbackRepository(activity)
        val startSessionUseCase = ServiceProvider.provideVersionRepository(activity)
        val audibleMessagePreferences = ServiceProvider.provideMessageUseCase(activity)
        val conversationManager = ServiceProvider.provideConversationManager(activity)

        presenter = MenuPresenter2(
            configuration, router, localRepository, sessionState, this,
            menuId, faqStatus, fetchAudibleMessages, useCaseHandler,
            ticketUseCase, menuUseCase, settingsManager,
            analyticsManager, eventUseCase, startSessionUseCase,
            audibleMessagePreferences, conversationManager)

        // Registered after the presenter exists because the result handler dispatches to it.
        registerResultListener()
    }

    private fun markFinishRequested() {
        finishRequested = true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items already in the menu so that only the exit item from this layout shows.
        menu.clear()
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val fragmentView = inflater.inflate(R.layout.ujet_fragment_single_choice,
                container, false)

        // Apply fragment style.
        val uiStyle = uiStyle
        UjetViewStyler.styleFragmentBackground(uiStyle, fragmentView)

        picker = fragmentView.findViewById(R.id.picker)
        // Both a tap and a change of the centred item write the index, so pickerIndex follows
        // whatever the user last selected.
        picker!!.setOnClickItemPickerListener(object : Picker.PickerItemClickListener {
            override fun onItemClickPicker(numberPicker: Int, value: Int, newVal: String) {
                presenter.pickerIndex = value
            }

            override fun onCenterItemChanged(value: Int) {
                presenter.pickerIndex = value
            }
        })

        // Apply title style.
        val tvTitle = fragmentView.findViewById<TextView>(R.id.title_view)
        UjetViewStyler.overrideTypeface(uiStyle, tvTitle)
        UjetViewStyler.stylePrimaryText(uiStyle, tvTitle)
        tvTitle.text = getString(R.string.ujet_menu_title)

        val tvDescription = fragmentView.findViewById<TextView>(R.id.description)
        UjetViewStyler.overrideTypeface(uiStyle, tvDescription)
        UjetViewStyler.styleSecondaryText(uiStyle, tvDescription)
        tvDescription.setText(R.string.ujet_menu_description)

        // Apply next button style.
        nextButton = fragmentView.findViewById(R.id.next_button)
        nextButton!!.setText(
            getString(R.string.ujet_common_next)
        )
        UjetViewStyler.stylePrimaryButton(uiStyle, nextButton!!)
        nextButton!!.setOnClickListener { onNextClicked(it) }

        // Apply state style.
        stateView = fragmentView.findViewById(R.id.state)
        UjetViewStyler.styleSecondaryText(uiStyle, stateView!!)
        // Without this, onCreateOptionsMenu and the exit handling in onOptionsItemSelected would
        // not run.
        setHasOptionsMenu(true)

        return fragmentView
    }

    override fun onDestroy() {
        super.onDestroy()

        // Remove pending callbacks to prevent memory leak.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        picker = null
        nextButton = null
        stateView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.ujet_menu_item_exit) {
            // The exit item closes the whole host activity, not just this fragment.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        val activity = activity
        if (activity != null) {
            // Matches the register call in onResume, so monitoring runs only while the fragment is
            // in the foreground.
            activityTracker.unregister(activity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // For request code 2 with permission granted, the selected child menu is looked up again.
        // The index is bounds-checked: with 3 children, an index of 3 is skipped. A denial for
        // code 2 matches neither branch and does nothing.
        if (requestCode == 2 && PermissionHelper.hasCallPermissions(activity)) {
            val childMenus = presenter.childMenus
            if (childMenus != null) {
                val pickerIndex = presenter.pickerIndex
                if (pickerIndex >= 0 && childMenus.size > pickerIndex) {
                    val currentMenu = childMenus[pickerIndex]
                    presenter.showRedirectionMessages(currentMenu)
                }
            }
        } else if (requestCode == 1) {
            // For request code 1, a grant is passed to the presenter helper, and a denial shows a
            // toast if the fragment is still attached.
            if (PermissionHelper.hasCallPermissions(activity)) {
                presenter.presenterHelper.onCallPermissionsGranted()
            } else {
                val activity = activity
                if (activity != null && isAttached()) {
                    Toast.makeText(activity, R.string.ujet_error_ujet_audio_permission_denied_android,
                            Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The user is coming back from an external link. The pending finish request is cancelled
        // so it cannot fire later.
        if (externalLinkOpened) {
            handler.removeCallbacksAndMessages(null)
            externalLinkOpened = false

            if (finishRequested) {
                finish()
            } else {
                val activity = activity
                if (activity != null && isAttached()) {
                    // Request code 1010 ties this yes/no confirmation to the 1010 branch of
                    // onFragmentResult.
                    ConfirmationDialogFragment.FACTORY.create(
                            "MenuFragment",
                            1010,
                            getString(R.string.ujet_external_deflection_link_message),
                            null,
                            getString(R.string.ujet_common_yes),
                            getString(R.string.ujet_common_no))
                            .show(parentFragmentManager, "Confirmation Dialog Fragment")
                }
            }
        } else {
            // A normal resume refreshes the menu data every time.
            presenter.loadData()
        }

        val activity = activity
        if (activity != null) {
            activityTracker.register(activity)
        }
    }

    override fun setActionBarTitle() {
        super.setActionBarTitle()
    }

    fun showDisabledDialog() {
        // The tag lookup stops a second dialog from stacking. Its 1000 result is handled in
        // onFragmentResult by finishing.
        if (isAttached() && parentFragmentManager.findFragmentByTag("AlertDialogFragment") == null) {
            val message = getString(R.string.ujet_menu_disabled)
            AlertDialogFragment
                    .createDialog("MenuFragment", 1000, message, true)
                    .show(parentFragmentManager, "AlertDialogFragment")
        }
    }

    fun isVoipAvailable(threshold: Double): Boolean {
        val activity = activity
        // Returns true when the host is not that activity type or has no availability object.
        // Otherwise the threshold check is delegated to it.
        if (activity is UjetActivity) {
            val voipAvailability = activity.voipAvailability
            return voipAvailability?.isQualityAcceptable(threshold) ?: true
        }
        return true
    }

    fun openChannel() {
        val fragment = ChannelFragment()
        val args = Bundle()
        // The channel screen is told not to fetch menu details.
        args.putBoolean("fetch_menu_details", false)
        fragment.arguments = args

        FragmentUtils.replaceFragment(this@MenuFragment, fragment, "ChannelFragment")
    }

    fun openExternalLink(url: String, deflectionType: String?) {
        val activity = activity
        if (activity == null || !isAttached()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        try {
            // The conversation manager is notified before the launch, so the call runs even when
            // no activity can handle the URL.
            ServiceProvider.provideConversationManager(activity).sendAfterHours(url, deflectionType)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // On failure no flags are set or posted, so the next onResume reloads data as usual.
            Toast.makeText(activity, R.string.ujet_invalid_url_message,
                    Toast.LENGTH_LONG).show()
            Logger.logInfo("Invalid url configured in external deflection link")
            return
        }

        // Prepare for possible activity.finish() call until user finished
        // consuming web content.
        externalLinkOpened = true
        // The delay is 300,000 ms. If the user returns after 6 minutes, finishRequested is true
        // and onResume finishes. After 2 minutes, the runnable is removed and the confirmation
        // dialog appears.
        handler.postDelayed(Runnable { markFinishRequested() }, EXTERNAL_LINK_DELAY_MS)
    }

    fun trackDeflection(deflectionType: String?, value: String, name: String?) {
        val activity = activity
        if (activity != null && isAttached()) {
            // TextUtils.isEmpty treats null as empty, so a null or empty name sends without a
            // session name.
            if (TextUtils.isEmpty(name)) {
                ServiceProvider.provideConversationManager(activity).sendMessage(deflectionType, value)
            } else {
                ServiceProvider.provideConversationManager(activity).sendMessageWithSession(deflectionType, value, name)
            }
        }
    }

    fun openPhoneNumberInput(ivrPhoneNumber: String?, deflectionType: String?) {
        // The deflection is recorded with the value "phone" before the screen is replaced.
        trackDeflection(deflectionType, "phone", ivrPhoneNumber)

        val args = Bundle()
        args.putString("call_create_type", "InAppIvrCall")
        args.putString("ivr_phone_number", ivrPhoneNumber)
        args.putBoolean("skip_button_visibility", false)
        args.putString("phone_deflection_type", deflectionType)

        val fragment = PhoneNumberInputFragment()
        fragment.arguments = args

        FragmentUtils.replaceFragment(this@MenuFragment, fragment, "PhoneNumberInputFragment")
    }

    fun reportMenuEvent(eventName: String, eventProperties: String?) {
        val activity = activity
        if (activity != null && isAttached()) {
            // sendTyping runs only for non-empty properties, and sendEmailSelected always runs,
            // even with null properties.
            if (!TextUtils.isEmpty(eventProperties)) {
                ServiceProvider.provideConversationManager(activity).sendTyping(eventName, eventProperties)
            }
            ServiceProvider.provideConversationManager(activity).sendEmailSelected(eventName, eventProperties)
        }
    }

    private fun onNextClicked(view: View) {
        val childMenus = presenter.childMenus
        val size = childMenus?.size ?: 0
        val index = presenter.pickerIndex

        // An out-of-range index falls back to loadMenu. With no children, size 0 and index 0 give
        // 0 <= 0, so the menu is loaded. Null entries in range are ignored.
        if (size <= index || index < 0) {
            presenter.loadMenu()
        } else if (childMenus != null) {
            val currentMenu = childMenus[index]
            if (currentMenu != null) {
                presenter.navigateToMenu(currentMenu)
            }
        }
    }

    fun finish() {
        val activity = activity
        // Finishes the host activity. It does nothing when the fragment is detached or its state
        // is saved.
        if (activity != null && isAttached()) {
            activity.finish()
        }
    }

    fun showMessage(i: Int, name: String?) {
        val activity = activity
        if (activity != null && isAttached()) {
            // Stored with the application context so the save does not hold the activity.
            VoiceMailPreferences.store.saveVoiceMail(
                    i, name, activity.applicationContext)
        }
    }

    fun startVoicemailCall(i: Int, name: String?) {
        val activity = activity
        if (activity != null && isAttached()) {
            // When offline, the error handler gets the network error code and the activity stays
            // open.
            if (activityTracker.isOffline()) {
                ServiceProvider.provideErrorHandler(activity).handleError(UjetErrorCode.NETWORK_ERROR.errorCode)
            } else {
                // The activity is finished before the call service starts. finish() only schedules
                // teardown, so the activity reference is still usable for the next calls.
                activity.finish()
                if (!TextUtils.isEmpty(name)) {
                    // The message is sent only when a name is present.
                    ServiceProvider.provideConversationManager(activity).sendMessage(name, "voicemail")
                }
                UjetCallService.Companion.start(activity, i, name, false)
            }
        }
    }

    /**
     * The key "MenuFragment" matches the key passed to the dialogs created here. With this
     * fragment as lifecycle owner, the listener is dropped when the fragment is destroyed.
     */
    fun registerResultListener() {
        // Receives the results of the dialogs shown by this fragment.
        parentFragmentManager.setFragmentResultListener("MenuFragment",
                this) { requestKey: String, result: Bundle -> onFragmentResult(requestKey, result) }
    }

    private fun onFragmentResult(requestKey: String, result: Bundle) {
        if ("MenuFragment" == requestKey) {
            // getInt returns 0 for a missing key, so an absent result code takes the same paths as
            // a 0 result.
            val requestCode = result.getInt("request_code")
            val resultCode = result.getInt("result_code")
            // The disabled-menu dialog finishes the activity for a result code of -1 or 0.
            if (requestCode == 1000 && (resultCode == -1 || resultCode == 0)) {
                (presenter.view as MenuFragment).finish()
            } else if (requestCode == 1003) {
                // For request 1003 with -1, the first button passes true to
                // handleRecordingPermission and the second passes false. With 0, the activity
                // finishes only when the selection is a leaf and the presenter has a single
                // channel.
                if (resultCode == -1) {
                    if (result.getBoolean("extras_first_button_clicked", false)) {
                        presenter.handleRecordingPermission(true)
                    } else if (result.getBoolean("extras_second_button_clicked", false)) {
                        presenter.handleRecordingPermission(false)
                    }
                } else if (resultCode == 0) {
                    if (presenter.selectedIsLeaf && presenter.singleChannel) {
                        (presenter.view as MenuFragment).finish()
                    }
                }
            } else if (requestCode == 1010) {
                // For the link confirmation, the first button ("Yes" in onResume) finishes. A
                // result code of -1 with neither button flag returns without reloading.
                if (resultCode == -1) {
                    if (result.getBoolean(
                                    "extras_first_button_clicked", false)) {
                        finish()
                        return
                    } else if (result.getBoolean(
                                    "extras_second_button_clicked",
                                    false)) {
                        // User clicked No button.
                        presenter.useCaseHandler.executeWithCallback(presenter.getMenus,
                                MenuUseCase3.MenuRequest.forSelection(
                                        presenter.ujetContext.token), FlagResponseCallback(presenter))
                        // After re-requesting menus, a root menu whose presenter also has
                        // externalLinkOpened set finishes instead of reloading.
                        if (presenter.isRoot && presenter.externalLinkOpened) {
                            finish()
                            return
                        }
                    } else {
                        return
                    }
                } else if (resultCode != 0) {
                    return
                }
                // Request the menu data again.
                presenter.loadData()
            }
        }
    }
}
