/*
 * Hosts the waiting screen shown while a support menu is resolved into a channel such as call,
 * chat, email, voicemail, scheduled call, website or a public-service notice. onCreate reads the
 * channel type from the arguments and builds a MenuPresenter with this fragment as its view. The
 * presenter then calls back into the deflect*, show* and permission methods, which replace this
 * fragment, launch another activity or service, or finish the host. Dialog answers come back
 * through the parent fragment manager under one request key and are dispatched by
 * onLoadingStateResult. finishOnResume links openExternalLink to onResume so the host closes once
 * the user returns from the external app.
 */
package co.lorbemex.android

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.call.scheduled.timepicker.ScheduleTimePickerFragment
import co.lorbemex.android.app.confirmation.ConfirmationDialogFragment
import co.lorbemex.android.app.error.AlertDialogFragment
import co.lorbemex.android.clean.presentation.psa.PsaFragment
import co.lorbemex.android.clean.util.VoipAvailability
import co.lorbemex.android.common.ui.CircleImageView
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.style.UjetViewStyler
import java.util.Locale

class LoadingStateFragment : BaseFragment(), MessagingView, VoipAvailability.FinishedListener {

    /**
     * Read once when the fragment is constructed; onCreateView reads the chat header style options
     * from it.
     */
    val sdkConfig: ApiConfig = ServiceProvider.provideConfiguration()
    /**
     * Always assigned in onCreate before its early return, so onCreateOptionsMenu, onCreateView,
     * onPause and onResume can read it safely after onCreate.
     */
    lateinit var channelType: ChannelType
    /**
     * Copied from the arguments and passed unchanged as the presenter's last constructor argument.
     */
    var fetchMenuDetails = false
    /**
     * Set only by openExternalLink after the external activity starts; onResume then finishes the
     * host instead of restarting the presenter.
     */
    var finishOnResume = false
    /**
     * Stays null when onCreate runs without an activity, so every later use goes through a
     * null-safe call.
     */
    var menuPresenter: MenuPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelTypeExtra = arguments?.getString(EXTRAS_CHANNEL_TYPE)
        // A missing argument falls back to ChannelNone. A present name must match a ChannelType
        // constant for valueOf to succeed.
        channelType = channelTypeExtra?.let { ChannelType.valueOf(it) } ?: ChannelType.ChannelNone
        fetchMenuDetails = arguments?.getBoolean(EXTRAS_FETCH_MENU_DETAILS, false) ?: false
        // Without an activity, the presenter is not built and the result listener is not
        // registered either.
        val context = activity ?: return
        menuPresenter = MenuPresenter(
            ServiceProvider.provideConfiguration(),
            LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
            apiManager(),
            this,
            ujetContext(),
            ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideTicketUseCase(context),
            ServiceProvider.provideFeedbackRepository(context),
            ServiceProvider.provideSettingsRepository(context),
            ServiceProvider.provideAnalyticsRepository(context),
            ServiceProvider.provideConversationManager(context),
            fetchMenuDetails
        )
        // Registered after the presenter exists because onLoadingStateResult reaches the presenter
        // through menuPresenter.
        registerResultListener()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so items from another fragment's menu are not kept next to the ones
        // inflated here.
        menu.clear()
        // The chat menu starts with its first item disabled
        if (channelType == ChannelType.ChannelChat) {
            inflater.inflate(R.menu.ujet_menu_chat, menu)
            menu.getItem(0).isEnabled = false
        } else {
            inflater.inflate(R.menu.ujet_menu_exit, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Call and chat have their own layouts. Every other channel, including ChannelNone, shares
        // the common layout.
        val layoutResId = when (channelType) {
            ChannelType.ChannelCall -> R.layout.ujet_fragment_loading_state_call
            ChannelType.ChannelChat -> R.layout.ujet_fragment_loading_state_chat
            else -> R.layout.ujet_fragment_loading_state_common
        }
        val view = inflater.inflate(layoutResId, container, false)
        val agentAvatarView = view.findViewById<CircleImageView>(co.lorbemex.android.R.id.agent_avatar)
        // Only some layouts contain agent_avatar, so both the style's avatar and the view are
        // checked. The background and image are reset before the styled drawable is applied.
        if (ujetStyle().defaultAvatar != null && agentAvatarView != null) {
            agentAvatarView.background = null
            agentAvatarView.setImageResource(android.R.color.transparent)
            agentAvatarView.setImageDrawable(ujetStyle().defaultAvatar)
        }
        val titleTextView = view.findViewById<TextView>(co.lorbemex.android.R.id.title)
        if (titleTextView != null) {
            // Only website and email get their own heading. All other channel types use the common
            // loading text.
            val titleRes = when (channelType) {
                ChannelType.ChannelRedirectionWebsite -> R.string.ujet_loading_state_website
                ChannelType.ChannelEmail -> R.string.ujet_loading_state_email
                else -> R.string.ujet_loading_state_common
            }
            titleTextView.text = getString(titleRes)
            UjetViewStyler.overrideTypeface(ujetStyle(), titleTextView)
            UjetViewStyler.stylePrimaryText(ujetStyle(), titleTextView)
        }
        val text = view.findViewById<TextView>(co.lorbemex.android.R.id.status_text)
        when {
            channelType == ChannelType.ChannelChat -> {
                view.setBackgroundColor(ujetStyle().primaryBackgroundColor)
                // findViewById is used without a null check here, so the chat layout must contain
                // divider_line.
                view.findViewById<LinearLayout>(co.lorbemex.android.R.id.divider_line)
                    .setBackgroundColor(ujetStyle().dividerBackgroundColor)
                var hideAgentIcon = false
                // The icon is hidden only when agentIconVisible is exactly false. A null header or
                // a null flag leaves the avatar visible.
                sdkConfig.ujetStylesOptions?.chatStyles?.header?.let { header ->
                    hideAgentIcon = header.agentIconVisible == false
                }
                if (hideAgentIcon) {
                    agentAvatarView?.visibility = View.GONE
                }
                // When the chat header defines textContent, it replaces the status text. Otherwise
                // the layout's own text stays.
                sdkConfig.ujetStylesOptions?.chatStyles?.header?.let { header ->
                    header.textContent?.let { text?.text = it }
                }
            }
            channelType == ChannelType.ChannelRedirectionWebsite ||
            channelType == ChannelType.ChannelEmail ->  {
                view.setBackgroundColor(ujetStyle().primaryBackgroundColor)
            }
            else -> {
                UjetViewStyler.styleFragmentBackground(ujetStyle(), view)
            }
        }
        // Needed for onCreateOptionsMenu to be called, which supplies the chat or exit menu.
        setHasOptionsMenu(true)
        // Call and voicemail share one title. Every channel without its own branch, such as
        // website, gets the support title.
        val title = when {
            channelType == ChannelType.ChannelChat -> getString(R.string.ujet_chat_title)
            channelType == ChannelType.ChannelCall || channelType == ChannelType.ChannelVoiceMail -> {
                getString(R.string.ujet_common_call)
            }
            channelType == ChannelType.ChannelEmail -> {
                getString(R.string.ujet_channel_menu_email)
            }
            else -> {
                getString(R.string.ujet_common_support)
            }
        }
        if (isAdded) {
            // The title is applied only when the host is a BaseActivity with a support action bar.
            // It is upper-cased with the device locale, so a title "Call us" shows as "CALL US".
            val activity: AppCompatActivity? = activity as? BaseActivity
            activity?.supportActionBar?.let {
                it.title = title.uppercase(Locale.getDefault())
            }
            activity?.supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
            }
        }
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item closes the whole host activity, not just this fragment.
        if (item.itemId == R.id.ujet_menu_item_exit) {
            activity?.finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        val activity = activity as? BaseActivity
        // For calls, the action bar is hidden while the screen is paused and shown again in
        // onResume.
        if (channelType == ChannelType.ChannelCall && activity != null && activity.supportActionBar != null) {
            activity.supportActionBar?.hide()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request code resumes its own step only when PermissionHelper.hasCallPermissions
        // reports granted. A denial in either case does nothing here.
        when {
            requestCode == RECORD_PERMISSION_REQUEST_CODE && PermissionHelper.hasCallPermissions(activity) -> {
                // Resumes recording handling for the current menu with the fixed reason
                // "temporary_redirection".
                menuPresenter?.let { it.handleRecordingResult(it.currentMenu.id, "temporary_redirection") }
            }
            requestCode == CALL_PERMISSION_REQUEST_CODE && PermissionHelper.hasCallPermissions(activity) -> {
                // Retries routing the current menu now that the permission was granted.
                menuPresenter?.let { it.routeChannel(it.currentMenu) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The return skips the action-bar and presenter work because the host is already closing.
        if (finishOnResume) {
            finish()
            return
        }
        val activity = activity as? BaseActivity
        if (channelType == ChannelType.ChannelCall && activity != null && activity.supportActionBar != null) {
            activity.supportActionBar?.show()
        }
        // Runs on every resume, so the presenter's start logic repeats each time the screen comes
        // back.
        menuPresenter?.start()
    }

    override fun listenForVoipAvailability() {
        // Makes onFinished the callback once the host's VoIP check completes. It does nothing when
        // the host is not a UjetActivity.
        voipAvailability?.listener = this
    }

    override fun restoreVoiceMailState() {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        // Missing entries give Int.MIN_VALUE as the menu id and a null reason, and
        // deflectToVoiceMail is still called with them.
        val preferences = context.applicationContext.getSharedPreferences("co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE)
        val menuId = preferences.getInt("menu_id", Int.MIN_VALUE)
        val voiceMailReason = preferences.getString("voice_mail_reason", null)
        deflectToVoiceMail(menuId, voiceMailReason)
    }

    override fun finish() {
        activity?.finish()
    }

    override fun isCallPermissionGranted(): Boolean {
        // Returns true only while attached to an activity and when
        // PermissionHelper.hasCallPermissions reports the permissions held.
        return activity != null && PermissionHelper.hasCallPermissions(activity)
    }

    override fun isRecordPermissionGranted(): Boolean {
        // Uses the same PermissionHelper.hasCallPermissions check as isCallPermissionGranted.
        return activity != null && PermissionHelper.hasCallPermissions(activity)
    }

    override fun hasEmailClient(): Boolean {
        val activity = activity ?: return false
        // An email client is any installed activity that can handle ACTION_SEND with the
        // message/rfc822 type. An empty query result means false.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        val activities = activity.packageManager.queryIntentActivities(emailIntent, 0)
        return activities.size > 0
    }

    override fun isVoipAvailable(): Boolean {
        // Returns true when no VoipAvailability exists, so hosts without one never block on the
        // check.
        return voipAvailability?.completed ?: true
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    /**
     * Only a UjetActivity host supplies a VoipAvailability. Any other host, or no host, yields
     * null.
     */
    val voipAvailability: VoipAvailability?
        get() {
            val activity = activity
            return if (activity is UjetActivity) {
                activity.voipAvailability
            } else null
        }

    override fun isVoipAvailableAt(threshold: Double): Boolean {
        // Without a VoipAvailability, any threshold counts as acceptable.
        return voipAvailability?.isQualityAcceptable(threshold) ?: true
    }

    fun registerResultListener() {
        // Tied to this fragment's lifecycle. Alert and confirmation dialogs created with
        // REQUEST_KEY post their answers here.
        parentFragmentManager.setFragmentResultListener(REQUEST_KEY, this) { requestKey, result ->
            onLoadingStateResult(this, requestKey, result)
        }
    }

    /**
     * Returns without any tracking when the fragment has no activity or is not added.
     */
    fun saveVoiceMailReason(deflectionData: String, deflectionType: String?) {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        // The deflection type is only recorded when one is given
        if (!TextUtils.isEmpty(deflectionType)) {
            ServiceProvider.provideConversationManager(context).sendTyping(deflectionData, deflectionType)
        }
        // Sent whenever the fragment is attached, even for a null or empty deflection type.
        ServiceProvider.provideConversationManager(context).sendEmailSelected(deflectionData, deflectionType)
    }

    /**
     * Returns without recording when the fragment has no activity or is not added.
     */
    fun recordDeflection(deflectionType: String?, channel: String, deflectionData: String?) {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        // Null or empty data selects the plain deflection call. Otherwise the data is tracked
        // under the given deflection type.
        if (TextUtils.isEmpty(deflectionData)) {
            ServiceProvider.provideConversationManager(context).sendMessage(deflectionType, channel)
        } else {
            ServiceProvider.provideConversationManager(context).sendMessageWithSession(deflectionType, channel, deflectionData)
        }
    }

    override fun openExternalLink(url: String, deflectionType: String?) {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        // The URL is parsed without validation. If no app can handle it, startActivity throws and
        // the catch below reports it.
        val googleMapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            val manager = ServiceProvider.provideConversationManager(context)
            // Sent before startActivity. If the launch then fails, this report has already gone
            // out while finishOnResume stays false.
            manager.sendAfterHours(url, deflectionType)
            startActivity(googleMapIntent)
            // The host is not finished now; onResume closes it once the user comes back from the
            // opened app.
            finishOnResume = true
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.ujet_invalid_url_message, Toast.LENGTH_LONG).show()
            Logger.logInfo("Invalid url configured in external deflection link")
        }
    }

    override fun openUrl(url: String) {
        // The host is finished right after launching the viewer, with no fallback if no app
        // handles the URL.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        finish()
    }

    fun showAlert(message: String) {
        // Showing a dialog on a detached fragment would fail, so the call is skipped.
        if (!isAdded) {
            return
        }
        val fragmentManager = parentFragmentManager
        // ALERT_DIALOG_REQUEST_CODE lets onLoadingStateResult close the host when this alert is
        // confirmed with RESULT_OK.
        val dialog = AlertDialogFragment.createDialog(
            REQUEST_KEY,
            ALERT_DIALOG_REQUEST_CODE,
            message,
            true
        )
        dialog.show(fragmentManager, "AlertDialogFragment")
    }

    override fun showConnectivityError() {
        val message = getString(R.string.ujet_error_insufficient_data_connectivity)
        showAlert(message)
    }

    override fun showMenuDisabledError() {
        val message = getString(R.string.ujet_menu_disabled)
        showAlert(message)
    }

    override fun showLoadError() {
        showAlert(getString(R.string.ujet_error_server))
    }

    override fun showNoEmailClientError() {
        Toast.makeText(activity, R.string.ujet_error_no_email_client, Toast.LENGTH_LONG).show()
    }

    override fun restartActivity() {
        // The intent is read before finish so the same activity can be relaunched with its
        // original extras.
        val activity = activity ?: return
        val intent = activity.intent
        activity.finish()
        startActivity(intent)
    }

    override fun requestRecordPermission() {
        // Both permission requests use the same audio helper. Only the request code differs, and
        // onRequestPermissionsResult uses it to pick the next step.
        PermissionHelper.requestAudioPermissions(
            this,
            RECORD_PERMISSION_REQUEST_CODE
        )
    }

    override fun requestCallPermission() {
        PermissionHelper.requestAudioPermissions(
            this,
            CALL_PERMISSION_REQUEST_CODE
        )
    }

    override fun showRecordingConsentDialog() {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        val title = getString(R.string.ujet_channel_title)
        // The description is formatted with the app label, then run through Html.fromHtml and
        // turned into plain text for the dialog.
        val rawContent = getString(R.string.ujet_ask_to_record_description, AppInfoUtils.getAppLabel(context.applicationContext))
        val content = Html.fromHtml(rawContent).toString()
        val yesText = getString(R.string.ujet_common_yes)
        val noText = getString(R.string.ujet_common_no)
        // The answer returns under DIALOG_REQUEST_CODE. The first button grants recording
        // permission, the second refuses it, and cancelling finishes the host.
        val dialog = ConfirmationDialogFragment.FACTORY.create(
            REQUEST_KEY,
            DIALOG_REQUEST_CODE,
            title,
            content,
            yesText,
            noText
        )
        val fragmentManager = parentFragmentManager
        dialog.show(fragmentManager, "Confirmation Dialog Fragment")
    }

    override fun showMessage(title: String?, message: String?) {
        // Only the message reaches MessageFragment. Clearing the back stack means Back does not
        // return to this loading screen.
        FragmentUtils.replaceFragmentClearingBackStack(
            this,
            MessageFragment.newInstance(message),
            "MessageFragment"
        )
    }

    override fun notifyVoiceMail(menuId: Int, voiceMailReason: String?) {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        // Returns without storing when the fragment has no activity or is not added.
        VoiceMailPreferences.store.saveVoiceMail(menuId, voiceMailReason, context.applicationContext)
    }

    override fun notifyRecordingPermission(recordingPermission: String) {
        val context = activity ?: return
        if (!isAdded) {
            return
        }
        VoiceMailPreferences.store.saveRecordingPermission(recordingPermission, context.applicationContext)
    }

    override fun deflectToEmailPsa(email: String, deflectionType: String?) {
        // The PSA fragment receives the email channel type, the address and the deflection type
        // through its arguments.
        val psaFragment = PsaFragment()
        val bundle = Bundle()
        bundle.putString("psa_channel_type", ChannelType.ChannelEmail.name)
        bundle.putString("psa_email", email)
        bundle.putString("psa_deflection_type", deflectionType)
        psaFragment.arguments = bundle
        FragmentUtils.replaceFragment(this, psaFragment, "PSA Fragment")
    }

    override fun deflectToPhoneNumber(phoneNumber: String, phoneDeflectionType: String?) {
        // The fixed type "manual_redirection" is both recorded and passed to the next fragment,
        // and the skip button is always hidden.
        recordDeflection("manual_redirection", "phone", phoneNumber)
        val skipButtonVisibility = false
        // Show the phone number input
        val bundle = Bundle()
        bundle.putString("call_create_type", CallType.InAppIvrCall.name)
        bundle.putString("ivr_phone_number", phoneNumber)
        bundle.putBoolean("skip_button_visibility", skipButtonVisibility)
        bundle.putString("phone_deflection_type", "manual_redirection")
        val fragment = PhoneNumberInputFragment()
        fragment.arguments = bundle
        FragmentUtils.replaceFragment(this, fragment, "PhoneNumberInputFragment")
    }

    override fun deflectToPhoneCall(
        callCreateType: CallType,
        phoneNumber: String,
        skipIvr: Boolean,
        phoneDeflectionType: String?
    ) {
        // Recorded through recordDeflection; a non-empty phone number makes it the session
        // variant.
        recordDeflection(phoneDeflectionType, "phone", phoneNumber)
        // Show the phone number input
        val bundle = Bundle()
        bundle.putString("call_create_type", callCreateType.name)
        bundle.putString("ivr_phone_number", phoneNumber)
        // skipIvr is forwarded as the skip button's visibility flag of the phone number input.
        bundle.putBoolean("skip_button_visibility", skipIvr)
        bundle.putString("phone_deflection_type", phoneDeflectionType)
        val fragment = PhoneNumberInputFragment()
        fragment.arguments = bundle
        FragmentUtils.replaceFragment(this, fragment, "PhoneNumberInputFragment")
    }

    fun deflectToVoiceMail(menuId: Int, voiceMailReason: String?) {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }
        // finish only schedules the activity's end, so the activity can still be used as a Context
        // for the tracking call and the service start below.
        activity.finish()

        // only record when a voicemail reason is given
        if (!TextUtils.isEmpty(voiceMailReason)) {
            ServiceProvider.provideConversationManager(activity).sendMessage(voiceMailReason, "voicemail")
        }
        // The call service is started for the menu even when no reason was recorded.
        UjetCallService.start(activity, menuId, voiceMailReason, false)
    }

    override fun deflectToScheduledCall(deflected: Boolean, deflectionType: String?) {
        // A null or empty type skips tracking but not the navigation below.
        if (!deflectionType.isNullOrEmpty()) {
            recordDeflection(deflectionType, "scheduled_call", null)
        }
        // A deflected request closes this host and opens the time picker as its own activity.
        // Otherwise the picker replaces this fragment in the same host.
        if (deflected) {
            val context = activity ?: return
            if (!isAdded) {
                return
            }
            context.finish()
            UjetScheduleTimePickerActivity.start(context, deflectionType)
        } else {
            // Begin Schedule time picker fragment.
            val bundle = Bundle()
            bundle.putString("schedule_call_deflection_type", deflectionType)
            val fragment = ScheduleTimePickerFragment()
            fragment.arguments = bundle
            FragmentUtils.replaceFragment(this, fragment, "ScheduleTimePickerFragment")
        }
    }

    override fun deflectToEmail(potentialEmailAddress: String, deflectionType: String?) {
        // Tracking runs before navigation through saveVoiceMailReason.
        saveVoiceMailReason(potentialEmailAddress, deflectionType)
        val fragment = EmailFragment()
        val bundle = Bundle()
        bundle.putString("customer_email", potentialEmailAddress)
        bundle.putString("email_deflection_type", deflectionType)
        bundle.putBoolean("deflected_from_call", false)
        fragment.arguments = bundle
        FragmentUtils.replaceFragment(this, fragment, "EmailFragment")
    }

    override fun deflectToEmailWithSubject(potentialEmailAddress: String, subject: String, deflectionType: String?) {
        val activity = activity ?: return
        saveVoiceMailReason(potentialEmailAddress, deflectionType)
        activity.finish()
        // The subject is bracketed before it is inserted into the subject template; "Billing"
        // becomes "[Billing]".
        val formattedSubject = String.format("[%s]", subject)
        val emailSubject = getString(R.string.ujet_email_subject, formattedSubject)
        // The composer is given the activity that was just asked to finish.
        EmailComposer.sendEmail(
            activity,
            potentialEmailAddress,
            emailSubject
        )
    }

    override fun onVoiceMailDeflected(menuId: Int, voiceMailReason: String?) {
        deflectToVoiceMail(menuId, voiceMailReason)
    }

    override fun deflectToChat(menuId: Int) {
        // Returns without navigating when the fragment has no activity or is not added.
        val activity = activity ?: return
        if (!isAdded) {
            return
        }
        // The chat service is started after finish is requested, using the same activity as its
        // Context.
        activity.finish()
        UjetChatService.start(activity, menuId)
    }

    override fun deflectToPsa(channelType: ChannelType, menuId: Int, voiceMailReason: String?) {
        // Carries the channel, menu id and voicemail reason to the PSA screen, which handles the
        // channel from there.
        val psaFragment = PsaFragment()
        val bundle = Bundle()
        bundle.putString("psa_channel_type", channelType.name)
        bundle.putInt("psa_menu_id", menuId)
        bundle.putString("psa_voice_mail_reason", voiceMailReason)
        psaFragment.arguments = bundle
        FragmentUtils.replaceFragment(this, psaFragment, "PSA Fragment")
    }

    override fun onFinished() {
        menuPresenter?.let {
            // A detached view skips the quality check and always takes the first branch. For
            // example, attached with quality below fallbackSensitivity and sensitivity disabled
            // gives the connectivity error alert.
            if (!it.view.isAttached() || it.view.isVoipAvailableAt(it.fallbackSensitivity)) {
                // The first enabled channel for the current call is passed, or null when none is
                // enabled, and then the instant call starts.
                it.applySmartAction(it.currentMenu, it.currentMenu.channels.getEnabledChannels(it.currentCall).firstOrNull())
                it.startInstantCall(it.currentMenu)
            } else if (it.sensitivityEnabled) {
                // With sensitivity enabled, a poor connection hands all enabled channels to the
                // presenter to pick a substitute.
                it.substituteBadNetworkCall(it.currentMenu.channels.getEnabledChannels(it.currentCall))
            } else if (it.view.isAttached()) {
                it.view.showConnectivityError()
            }
        }
    }

    companion object {
        const val NONE = 0
        private const val REQUEST_KEY = "LoadingStateFragment"
        private const val EXTRAS_CHANNEL_TYPE = "channel_type"
        private const val EXTRAS_FETCH_MENU_DETAILS = "fetch_menu_details"
        /**
         * Distinguishes the connectivity or error alert from the recording-consent dialog in
         * onLoadingStateResult.
         */
        private const val ALERT_DIALOG_REQUEST_CODE = 1000
        private const val DIALOG_REQUEST_CODE = 1007
        /**
         * Permission request codes are matched in onRequestPermissionsResult to choose between
         * routing the menu and resuming recording.
         */
        private const val CALL_PERMISSION_REQUEST_CODE = 1
        private const val RECORD_PERMISSION_REQUEST_CODE = 2

        /**
         * In the companion so the result listener lambda can pass the fragment in. Results with
         * any other key are ignored.
         */
        fun onLoadingStateResult(fragment: LoadingStateFragment, key: String, result: Bundle) {
            if (REQUEST_KEY == key) {
                // Missing entries read as 0, which matches neither dialog code, so such results
                // are dropped.
                val requestCode = result.getInt("request_code")
                val resultCode = result.getInt("result_code")
                if (requestCode == ALERT_DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                    fragment.menuPresenter?.let { presenter ->
                        if (presenter.view.isAttached()) {
                            presenter.view.finish()
                        }
                    }
                } else if (requestCode == DIALOG_REQUEST_CODE) {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val confirm = result.getBoolean("extras_first_button_clicked", false)
                            val cancel = result.getBoolean("extras_second_button_clicked", false)
                            // If neither button flag is set on an OK result, recording permission
                            // is left unchanged.
                            if (confirm) {
                                fragment.menuPresenter?.onRecordingPermissionChanged(true)
                            } else if (cancel) {
                                fragment.menuPresenter?.onRecordingPermissionChanged(false)
                            }
                        }
                        // Dismissing the consent dialog closes the host. Other result codes are
                        // ignored.
                        Activity.RESULT_CANCELED -> fragment.finish()
                        else -> {}
                    }
                }
            }
        }
    }
}
