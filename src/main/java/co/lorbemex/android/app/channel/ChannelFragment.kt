/*
 * Shows the support channels of a menu as a list of tappable rows and sends each tap on to a call,
 * chat, email, scheduled call, voicemail or external link screen. A ChannelMenuPresenter2 built in
 * onCreate drives the screen: on each resume with no pending external link it calls start, then
 * calls back into the ChatView2 and MenuListener methods here to fill the rows, set texts and open
 * the next fragment or activity. Confirmation and alert dialogs report back through one fragment
 * result listener keyed by TAG, and request codes 1000, 1004 and 1009 pick the handling. Opening
 * an external link sets a pending flag and a five-minute timer, so the next resume either finishes
 * the activity or asks the user what to do next. Most view methods return early when the fragment
 * has no activity or is not added.
 */
package co.lorbemex.android.app.channel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import co.lorbemex.android.AppInfoUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.CallChannel
import co.lorbemex.android.CallStateCallback
import co.lorbemex.android.CallType
import co.lorbemex.android.ChannelMenuPresenter2
import co.lorbemex.android.ChannelType
import co.lorbemex.android.ChatView2
import co.lorbemex.android.DefaultChannel2
import co.lorbemex.android.EmailChannel
import co.lorbemex.android.EmailComposer
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.EmptyUnitFunction
import co.lorbemex.android.FragmentTransactions
import co.lorbemex.android.LanguageSelectedListener
import co.lorbemex.android.LinkTextUtils
import co.lorbemex.android.LoadTextAction
import co.lorbemex.android.LoadingStateFragment
import co.lorbemex.android.LocaleProvider
import co.lorbemex.android.Logger3
import co.lorbemex.android.MenuListener
import co.lorbemex.android.MenuUseCase3
import co.lorbemex.android.MessageFragment
import co.lorbemex.android.NetworkMonitor
import co.lorbemex.android.PermissionHelper
import co.lorbemex.android.Quadruple
import co.lorbemex.android.R
import co.lorbemex.android.runUseCase
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.TaskExecutor
import co.lorbemex.android.TextLinkifier
import co.lorbemex.android.TimeFormatter
import co.lorbemex.android.UjetErrorCode
import co.lorbemex.android.ValidationUtils
import co.lorbemex.android.VoiceCallChannel
import co.lorbemex.android.VoiceCallChannel2
import co.lorbemex.android.VoiceChannel
import co.lorbemex.android.VoiceMailPreferences
import co.lorbemex.android.activity.UjetActivity
import co.lorbemex.android.activity.incomingcall.UjetScheduleTimePickerActivity
import co.lorbemex.android.app.call.phonenumber.PhoneNumberInputFragment
import co.lorbemex.android.app.call.scheduled.timepicker.ScheduleTimePickerFragment
import co.lorbemex.android.app.confirmation.ConfirmationDialogFragment
import co.lorbemex.android.app.error.AlertDialogFragment
import co.lorbemex.android.clean.entity.menu.channel.Channel
import co.lorbemex.android.clean.entity.menu.channel.ExternalDeflectionLinks
import co.lorbemex.android.clean.presentation.psa.PsaFragment
import co.lorbemex.android.commons.domain.ExternalDeflectionLink
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.DesignUtil
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Acts as both the view and the menu listener of its own presenter, so onCreate passes `this` to
 * the ChannelMenuPresenter2 constructor three times.
 */
class ChannelFragment @Keep constructor() : BaseFragment(), ChatView2, MenuListener {
    /**
     * Both text views are set in onCreateView and cleared in onDestroyView; callers use safe
     * calls, so updates that arrive while no view exists do nothing.
     */
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    /**
     * Assigned only when onCreate finds an activity; onResume and the result callbacks read it
     * without checks, and as with any lateinit property, reading it before assignment throws.
     */
    private lateinit var presenter: ChannelMenuPresenter2

    /**
     * Set to true after an external link activity has started; while true, onResume shows the 1009
     * dialog (or finishes) instead of calling presenter.start. The 1009 result handler sets it
     * back to false.
     */
    private var externalLinkPending = false

    /**
     * Set to true by the handler runnable five minutes after an external link was opened; a resume
     * that finds it true finishes the activity without asking.
     */
    private var externalLinkExpired = false
    /**
     * Must be registered before the fragment is started, as the Activity Result API requires,
     * which is why registerResultListeners runs from onCreate.
     */
    private lateinit var permissionResultLauncher: ActivityResultLauncher<Array<String>>
    /**
     * Registered in onResume and unregistered in onPause; startCallForMenu asks it whether the
     * device is offline before starting a call.
     */
    private val networkMonitor = NetworkMonitor()
    /**
     * Carries only the external link expiry runnable; its queue is cleared on a pending resume and
     * in onDestroy, so the timer cannot fire after either point.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no activity, onCreate returns here, which leaves the presenter and both result
        // listeners unset.
        val context = activity?.applicationContext
            ?: return
        val bundle = arguments
        // Defaults to false both when the key is missing and when the fragment has no arguments at
        // all.
        val fetchMenuDetails = bundle?.getBoolean("fetch_menu_details", false) ?: false
        presenter = ChannelMenuPresenter2(
            ServiceProvider.provideConfiguration(),
            this,
            ujetContext(),
            LocalRepository.getInstance(context, ServiceProvider.provideConfiguration()),
            apiManager(),
            this,
            ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideTicketUseCase(context),
            ServiceProvider.provideSettingsRepository(context),
            ServiceProvider.provideFeedbackRepository(context),
            ServiceProvider.provideAnalyticsRepository(context),
            ServiceProvider.provideGetAudibleMessages(context),
            ServiceProvider.provideChooseLanguage(context),
            ServiceProvider.provideConversationManager(context),
            ServiceProvider.provideVersionRepository(context),
            this,
            fetchMenuDetails
        )
        // Done here so the result listener and the permission launcher both exist before any
        // dialog or permission request can produce a result.
        registerResultListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items that were added earlier to the same menu, so only the
        // inflated exit item is shown.
        menu.clear()
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.ujet_fragment_channels, container, false)

        // Read once and applied to both the title and the description view.
        val uiStyle = ujetStyle()
        UjetViewStyler.styleFragmentBackground(uiStyle, view)
        titleView = view.findViewById(R.id.title_view)
        titleView?.run {
            val style = uiStyle
            UjetViewStyler.overrideTypeface(style, this)
            UjetViewStyler.stylePrimaryText(style, this)
            text = getString(R.string.ujet_channel_title)
        }
        descriptionView = view.findViewById(R.id.description)
        descriptionView?.run {
            val style = uiStyle
            UjetViewStyler.overrideTypeface(style, this)
            UjetViewStyler.styleSecondaryText(style, this)
            setText(R.string.ujet_channel_description)
        }
        // Without this call the framework never calls onCreateOptionsMenu for this fragment, and
        // the exit item would not appear.
        setHasOptionsMenu(true)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending expiry runnable so it does not run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the views lets them be collected while the fragment itself lives on, for
        // example on the back stack.
        titleView = null
        descriptionView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item closes the whole host activity through finish, not just this fragment.
        return if (item.itemId == R.id.ujet_menu_item_exit) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        val activity = activity
        if (null != activity) {
            // Paired with the register call at the end of onResume.
            networkMonitor.unregister(activity)
        }
    }

    override fun onResume() {
        super.onResume()
        val activity: FragmentActivity? = activity
        // The action bar title is set only when the host is a BaseActivity that has a support
        // action bar; the support string is upper-cased with the device's default locale.
        if (null != activity && isAdded) {
            (activity as? BaseActivity)?.supportActionBar?.run {
                setTitle(
                    getString(R.string.ujet_common_support).uppercase(Locale.getDefault())
                )
                setDisplayHomeAsUpEnabled(true)
            }
        }
        // The user is coming back from an external link. The expiry timer is cancelled first; if
        // five minutes had passed, the activity closes, otherwise a dialog with request code 1009
        // is shown. The listener then finishes on the first button, reloads the menus on the
        // second and calls presenter.start on cancel.
        if (externalLinkPending) {
            handler.removeCallbacksAndMessages(null)
            if (externalLinkExpired) {
                finish()
            } else {
                if (isAdded) {
                    ConfirmationDialogFragment.FACTORY
                        .create(
                            TAG,
                            1009,
                            getString(R.string.ujet_external_deflection_link_message),
                            null,
                            getString(R.string.ujet_common_yes),
                            getString(R.string.ujet_common_no)
                        )
                        .show(parentFragmentManager, "Confirmation Dialog Fragment")
                }
            }
        } else {
            // Runs on every resume that has no pending external link, so the presenter is
            // restarted each time the screen comes back to the foreground.
            presenter.start()
        }
        // Registered on both paths, including after finish was requested above.
        activity?.run { networkMonitor.register(this) }
    }

    /**
     * Register request/response results by using FragmentResultListener.
     */
    private fun registerResultListeners() {
        // All dialogs built here use TAG as the request key and are shown on
        // parentFragmentManager, so their results arrive in this one listener, bound to this
        // fragment's lifecycle.
        parentFragmentManager
            .setFragmentResultListener(TAG, this) { requestKey: String, result: Bundle ->
                if (TAG == requestKey) {
                    val requestCode = result.getInt("request_code")
                    val resultCode = result.getInt("result_code")
                    // Code 1000 comes from showAlert: confirming an alert closes the activity if
                    // the fragment is still added.
                    if (requestCode == 1000) {
                        if (resultCode == Activity.RESULT_OK && presenter.view.isAttached()) {
                            presenter.view.finish()
                        }
                    } else if (requestCode == 1004) {
                        if (resultCode == Activity.RESULT_OK) {
                            val isAccepted = result.getBoolean(
                                "extras_first_button_clicked",
                                false
                            )
                            if (isAccepted) {
                                presenter.onRecordingPermissionResult(true)
                            } else {
                                val isDenied = result.getBoolean(
                                    "extras_second_button_clicked",
                                    false
                                )
                                if (isDenied) {
                                    presenter.onRecordingPermissionResult(false)
                                }
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            if (presenter.forceUpdateActive && presenter.singleVisibleChannel) {
                                if (presenter.view.isAttached()) {
                                    presenter.view.finish()
                                }
                            }
                        }
                    } else if (requestCode == 1009) {
                        externalLinkPending = false
                        if (resultCode == Activity.RESULT_OK) {
                            if (result.getBoolean(
                                    "extras_first_button_clicked",
                                    false
                                )
                            ) {
                                // The first button closes the activity.
                                finish()
                            } else if (result.getBoolean(
                                    "extras_second_button_clicked",
                                    false
                                )
                            ) {
                                // The second button asks for the selection menus with the current
                                // token, with CallStateCallback as the receiver. The
                                // channelsLoaded and shouldCloseOnOpen flags below are read right
                                // after that request is handed to the use case handler.
                                presenter.useCaseHandler.executeWithCallback(
                                    presenter.getMenus,
                                    MenuUseCase3.MenuRequest.forSelection(
                                        presenter.ujetContext.token
                                    ),
                                    CallStateCallback(presenter)
                                )
                                if (presenter.channelsLoaded && presenter.shouldCloseOnOpen) {
                                    finish()
                                } else {
                                    presenter.start()
                                }
                            }
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            // Cancelling the dialog goes back to the normal start of the
                            // presenter.
                            presenter.start()
                        }
                    }
                }
            }

        // Set up permission request
        permissionResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { _ ->
            val presenter: ChannelMenuPresenter2 = presenter
            Logger3.logDebug("permission result")
            // The individual grant results are not used; PermissionHelper checks the call
            // permissions again on the presenter's context.
            if (PermissionHelper.hasCallPermissions(presenter.context)) {
                presenter.channelController.onCallPermissionsGranted()
            } else {
                if (presenter.view.isAttached()) {
                    presenter.view.onAudioPermissionDenied()
                    // Evaluates to false when there is no selected menu, because the null chain
                    // compared with 1 is false. Example: a menu with exactly one enabled channel
                    // gives true, so the denied user is popped back from a list that had only that
                    // channel; a menu with two channels and no redirect stays put.
                    val isSingleChannel: Boolean = presenter.selectedMenu?.getChannels()
                        ?.getEnabledChannels(presenter.userInfo)?.size == 1
                    val shouldPopBackstack: Boolean = isSingleChannel ||
                            presenter.selectedMenu?.getRedirect() != null

                    if (shouldPopBackstack) {
                        presenter.view.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Runs the chooseLanguage use case with a LanguageSelectedListener before showing the long
     * toast about the denied audio permission.
     */
    override fun onAudioPermissionDenied() {
        val activity = activity ?: return
        if (!isAdded) return
        presenter.useCaseHandler.runUseCase(
            presenter.chooseLanguage,
            LoadTextAction.TextRequest(),
            LanguageSelectedListener(presenter),
            EmptyUnitFunction
        )
        Toast.makeText(
            activity, R.string.ujet_error_ujet_audio_permission_denied_android,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Returns true when the check cannot be made (no activity, or not added). A host that is not
     * an UjetActivity falls through to false. An UjetActivity with no availability data gives
     * true; otherwise isQualityAcceptable(lowMos) decides.
     */
    override fun isVoipAvailable(lowMos: Double): Boolean {
        val activity = activity
        if (null == activity) {
            return true // Can't confirm. Assume as "Available".
        }
        if (!isAdded) {
            return true // Can't confirm. Assume as "Available".
        }
        if (activity is UjetActivity) {
            val voipAvailability = activity.voipAvailability
            if (voipAvailability == null || voipAvailability.isQualityAcceptable(lowMos)) {
                return true
            }
        }
        return false
    }

    /**
     * Forwards the menu response to the loading fragment added by openLoadingState under the same
     * tag; if that fragment is not in the manager, the response is dropped.
     */
    override fun deliverLoadingResponse(response: MenuUseCase3.MenuResponse) {
        val loadingFragment =
            parentFragmentManager.findFragmentByTag(
                "LoadingStateFragment"
            ) as LoadingStateFragment?
        if (null != loadingFragment) {
            loadingFragment.menuPresenter?.onMenusLoaded(response)
        }
    }

    override fun showNoEmailClientError() {
        val activity = activity ?: return
        if (!isAdded) return
        Toast.makeText(activity, R.string.ujet_error_no_email_client, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * The subject is wrapped in square brackets before it goes into the subject string resource; a
     * null subject formats as [null], as String.format does for %s.
     */
    override fun sendEmail(email: String, subject: String?, mobileIconId: String?) {
        val activity = activity ?: return
        trackDeflection(email, mobileIconId)
        val formattedSubject = getString(
            R.string.ujet_email_subject,
            String.format("[%s]", subject)
        )
        EmailComposer.sendEmail(activity, email, formattedSubject)
    }

    override fun requestPermissions(permissions: Array<String>) {
        // Starts the system permission request; the outcome arrives in the callback registered in
        // registerResultListeners.
        permissionResultLauncher.launch(permissions)
    }

    /**
     * A null title or description leaves the current text as it is. A description can take one of
     * three forms: link markup is formatted into clickable links, a bare valid URL is linkified,
     * and anything else is shown as plain text.
     */
    override fun setTitleAndDescription(title: String?, description: String?) {
        val activity = activity ?: return
        if (!isAdded) return
        if (title != null) {
            titleView?.text = title
        }
        if (description != null) {
            if (LinkTextUtils.isLinkMarkup(
                    description
                )
            ) {
                val formattedDescription = LinkTextUtils.formatLinks(
                    description, activity.applicationContext,
                    "after_hours"
                )
                descriptionView?.text = formattedDescription
                descriptionView?.isClickable = true
                // ClickableSpans in a TextView respond to taps only with a LinkMovementMethod set.
                descriptionView?.movementMethod = LinkMovementMethod.getInstance()
            } else if (ValidationUtils.isValidUrl(description)) {
                descriptionView?.let {
                    TextLinkifier.linkify(
                        it, description,
                        "after_hours"
                    )
                }
            } else {
                descriptionView?.text = description
            }
        }
    }

    override fun openUrl(url: String) {
        // Opens the URL in whatever app handles ACTION_VIEW, then closes the host activity.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        finish()
    }

    /**
     * When offline, the error handler reports NETWORK_ERROR and the user stays on the list. When
     * online, the activity is finished first, a non-empty voicemail reason is sent as a voicemail
     * message, and UjetCallService is started with the same activity as its context.
     */
    fun startCallForMenu(menuId: Int, voicemailReason: String?) {
        val activity = activity ?: return
        if (!isAdded) return
        if (networkMonitor.isOffline()) {
            val errorHandler =
                ServiceProvider.provideErrorHandler(activity)
            errorHandler.handleError(UjetErrorCode.NETWORK_ERROR.errorCode)
        } else {
            activity.finish()
            if (!voicemailReason.isNullOrEmpty()) {
                val deflectedEventManager =
                    ServiceProvider.provideConversationManager(activity)
                deflectedEventManager.sendMessage(
                    voicemailReason,
                    "voicemail"
                )
            }
            UjetCallService.start(activity, menuId, voicemailReason, false)
        }
    }

    /**
     * Sends a phone deflection event, then replaces this fragment with the phone number input for
     * an in-app IVR call, carrying the number, the skip-button flag and the redirect as its
     * deflection type.
     */
    override fun openIvrCall(
        callType: CallType?,
        phoneNumber: String?,
        skipButtonVisibility: Boolean,
        channelRedirect: String?
    ) {
        sendDeflectionEvent(channelRedirect, "phone", phoneNumber)
        val arguments = Bundle()
        arguments.putString(
            "call_create_type",
            CallType.InAppIvrCall.name
        )
        arguments.putString("ivr_phone_number", phoneNumber)
        arguments.putBoolean(
            "skip_button_visibility",
            skipButtonVisibility
        )
        arguments.putString("phone_deflection_type", channelRedirect)
        val phoneNumberInputFragment = PhoneNumberInputFragment()
        phoneNumberInputFragment.arguments = arguments
        FragmentTransactions.replaceFragment(
            this, phoneNumberInputFragment,
            "PhoneNumberInputFragment"
        )
    }

    /**
     * A known phone number goes through the session variant of the conversation manager; otherwise
     * only the type and channel are sent.
     */
    private fun sendDeflectionEvent(
        deflectionType: String?,
        channel: String,
        phoneNumber: String?
    ) {
        val activity = activity ?: return
        if (!isAdded) return
        if (phoneNumber != null) {
            ServiceProvider.provideConversationManager(activity)
                .sendMessageWithSession(deflectionType, channel, phoneNumber)
        } else {
            ServiceProvider.provideConversationManager(activity)
                .sendMessage(deflectionType, channel)
        }
    }

    /**
     * The Quadruple holds the row view id, the icon resource, the name text and the description
     * text, read through `with(ids)` as first to fourth. Exactly one of channel and
     * externalDeflectionLink is expected to be non-null and decides what a tap does. Nothing is
     * added when the id or the icon is null, or when there is no context, view or container.
     */
    fun addChannelView(
        ids: Quadruple<Int, Int, String?, String?>,
        forceUpdateEnabled: Boolean,
        singleVisibleChannel: Boolean,
        channel: Channel?,
        externalDeflectionLink: ExternalDeflectionLink?
    ): Unit = with(ids) {
        val context = context ?: return
        if (!isAdded) return
        val container = view?.findViewById<View>(R.id.channels_container) as LinearLayout?
            ?: return
        val channelViewItem = LayoutInflater.from(context)
            .inflate(R.layout.ujet_channel_list_item, null)
        val channelIcon = channelViewItem.findViewById<ImageView>(R.id.channel_icon)
        val channelName = channelViewItem.findViewById<TextView>(R.id.channel_name)
        val description = channelViewItem.findViewById<TextView>(R.id.channel_description)
        // The row is inflated without a parent, so it only gets layout params when it is added to
        // the container at the end.
        if (first != null && second != null) {
            val id = first!!
            val iconRes = second!!
            val channelNameValue = third
            val descriptionValue = fourth
            channelViewItem.id = id
            // A tap on a normal channel goes to presenter.selectChannel. A tap on an external link
            // first updates the single-channel state and the recording prompt for the menu's
            // primary channel, then opens the link. Close-on-open is passed as true only when one
            // channel is visible and the menu's only enabled channel is an ExternalDeflectionLinks
            // holding exactly one link; with two links it is false.
            channelViewItem.setOnClickListener { v: View? ->
                if (channel != null) {
                    presenter.selectChannel(channel)
                } else if (externalDeflectionLink != null) {
                    presenter.updateSingleChannel(presenter.selectedMenu)
                    presenter.setRecordingAskUser(
                        presenter.selectedMenu?.primaryChannelId
                    )
                    val channelController = presenter.channelController
                    val isSingleExternalLink: Boolean = presenter.selectedMenu?.getChannels()
                        ?.getEnabledChannels(presenter.userInfo)
                        ?.let { enabledChannels ->
                            enabledChannels.isNotEmpty() && enabledChannels.size == 1 && enabledChannels[0] is ExternalDeflectionLinks && (enabledChannels[0] as ExternalDeflectionLinks).externalLinks?.size == 1
                        } ?: false
                    channelController
                        .startExternalDeflectionLink(
                            externalDeflectionLink,
                            presenter.singleVisibleChannel && isSingleExternalLink
                        )
                }
            }

            channelViewItem.visibility = View.VISIBLE
            // Set icon.
            if (null != channel) {
                val icon = getContext()?.let { ContextCompat.getDrawable(it, iconRes) }
                val iconConstantState = icon?.constantState
                var iconRef: Drawable? = null
                var disabledIconRef: Drawable? = null
                var stateListDrawable: StateListDrawable? = null
                if (icon != null && iconConstantState != null) {
                    iconRef = iconConstantState.newDrawable()
                    disabledIconRef = iconConstantState.newDrawable()
                    disabledIconRef.colorFilter = PorterDuffColorFilter(
                        ujetStyle().channelIconColor,
                        PorterDuff.Mode.SRC_ATOP
                    )
                    stateListDrawable =
                        DesignUtil.getStateListDrawable(iconRef, disabledIconRef)
                }
                channelIcon.setImageDrawable(stateListDrawable)
            } else {
                channelIcon.setImageResource(iconRes)
            }
            // A null or empty name or description hides its TextView instead of leaving an empty
            // gap.
            if (channelNameValue.isNullOrEmpty()) {
                channelName.visibility = View.GONE
            } else {
                channelName.text = channelNameValue
                channelName.visibility = View.VISIBLE
            }
            if (descriptionValue.isNullOrEmpty()) {
                description.visibility = View.GONE
            } else {
                description.text = descriptionValue
                description.visibility = View.VISIBLE
            }
            val uiStyle = ujetStyle()
            UjetViewStyler.overrideTypeface(uiStyle, channelName)
            UjetViewStyler.overrideTypeface(uiStyle, description)

            var descriptionBackGroundDrawable: Drawable? = null

            // Three looks: with a forced update and more than one visible channel, every row is
            // disabled and its description gets a rounded background. A voice channel that must
            // show the fallback number is disabled and its description is replaced by the
            // connectivity error. Anything else is enabled with primary-colored name text.
            if (forceUpdateEnabled && !singleVisibleChannel) {
                channelViewItem.background =
                    createChannelButtonBackground(isDisabled = true)
                // Must come after setOnClickListener, which makes a view clickable; set any
                // earlier, the flag would be switched back to true.
                channelViewItem.isClickable = false
                channelName.setTextColor(uiStyle.disabledTextColor)
                description.setTextColor(uiStyle.textLoadingViewColor)
                val strokeWidth =
                    resources.getDimensionPixelSize(R.dimen.ujet_channel_button_stroke)
                val cornerRadius = uiStyle.buttonRadius
                descriptionBackGroundDrawable = DesignUtil.getStateListDrawable(
                    DesignUtil.createRoundedRectangleDrawable(
                        uiStyle.textLoadingViewColor,
                        uiStyle.textLoadingViewColor,
                        strokeWidth,
                        cornerRadius
                    ),
                    DesignUtil.createRoundedRectangleDrawable(
                        uiStyle.textFocusBackgroundColor,
                        uiStyle.pickerSeparatorColor,
                        strokeWidth,
                        cornerRadius
                    )
                )
            } else if (channel is VoiceChannel && presenter.shouldShowFallbackNumber()) {
                channelViewItem.background = createChannelButtonBackground(true)
                channelViewItem.isClickable = false
                channelName.setTextColor(uiStyle.disabledTextColor)
                // setInstantCallWaitTime returns early in the same fallback case, so this error
                // text is not later overwritten with a wait time.
                description.text = getString(R.string.ujet_error_insufficient_data_connectivity)
                description.setTextColor(uiStyle.disabledTextColor)
            } else {
                channelViewItem.background = createChannelButtonBackground(false)
                channelViewItem.isClickable = true
                val colorStateList = DesignUtil.getColorStateList(
                    uiStyle.colorPrimary,
                    DesignUtil.getColor(context, R.color.ujet_white)
                )
                channelName.setTextColor(colorStateList)
                UjetViewStyler.styleSecondaryText(uiStyle, description)
            }
            // Only the forced-update branch sets a drawable, so in the other branches this line
            // clears the description background.
            description.background = descriptionBackGroundDrawable

            // The container's own layout params are cast to FrameLayout.LayoutParams, which
            // requires its parent to be a FrameLayout; each row is added with them and a 30-pixel
            // bottom margin.
            val layoutParams = container.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 30)
            container.addView(channelViewItem, layoutParams)
        }
    }

    /**
     * Alerts use request code 1000, so confirming this one closes the activity.
     */
    override fun showInsufficientDataConnectivityError() {
        showAlert(getString(R.string.ujet_error_insufficient_data_connectivity))
    }

    /**
     * The tag must match the lookup in deliverLoadingResponse, or loaded menus cannot reach the
     * new fragment.
     */
    override fun openLoadingState(channelType: ChannelType) {
        val loadingStateFragment = LoadingStateFragment()
        val arguments = Bundle()
        arguments.putString("channel_type", channelType.name)
        loadingStateFragment.arguments = arguments
        FragmentTransactions.replaceFragment(
            this, loadingStateFragment,
            "LoadingStateFragment"
        )
    }

    /**
     * Clears the back stack while replacing, so back does not return to the channel list.
     */
    override fun openMessageFragment(messageKey: String?, conversationId: String?) {
        FragmentTransactions.replaceFragmentClearingBackStack(
            this,
            MessageFragment.newInstance(conversationId),
            "MessageFragment"
        )
    }

    /**
     * Passes the channel type name, the menu id and the voicemail reason on to the PSA fragment,
     * which replaces this one.
     */
    override fun openPsaFragment(
        channelType: ChannelType,
        menuId: Int,
        voicemailReason: String?
    ) {
        val psaFragment = PsaFragment()
        val arguments = Bundle()
        arguments.putString("psa_channel_type", channelType.name)
        arguments.putInt("psa_menu_id", menuId)
        arguments.putString("psa_voice_mail_reason", voicemailReason)
        psaFragment.arguments = arguments
        FragmentTransactions.replaceFragment(this, psaFragment, "PSA Fragment")
    }

    /**
     * The arguments always name the email channel type, together with the address, deflection type
     * and title.
     */
    override fun openPsaEmailFragment(
        channelType: ChannelType?,
        email: String,
        mobileIconId: String?,
        title: String?
    ) {
        val psaFragment = PsaFragment()
        val arguments = Bundle()
        arguments.putString("psa_channel_type", ChannelType.ChannelEmail.name)
        arguments.putString("psa_email", email)
        arguments.putString("psa_deflection_type", mobileIconId)
        arguments.putString("psa_email_title", title)
        psaFragment.arguments = arguments
        FragmentTransactions.replaceFragment(this, psaFragment, "PSA Fragment")
    }

    /**
     * Records the deflection before opening the email form; deflected_from_call is false because
     * the form is reached from the channel list.
     */
    override fun openEmailFragment(email: String, mobileIconId: String?) {
        trackDeflection(email, mobileIconId)
        val emailFragment = EmailFragment()
        val arguments = Bundle()
        arguments.putString("customer_email", email)
        arguments.putString("email_deflection_type", mobileIconId)
        arguments.putBoolean("deflected_from_call", false)
        emailFragment.arguments = arguments
        FragmentTransactions.replaceFragment(this, emailFragment, "EmailFragment")
    }

    /**
     * A typing event is sent only for a non-empty deflection type, while the email-selected event
     * is always sent; a null address is sent as an empty string in both.
     */
    private fun trackDeflection(email: String?, deflectionType: String?) {
        val activity = activity ?: return
        if (!isAdded) return

        deflectionType?.takeIf { it.isNotEmpty() }?.let {
            ServiceProvider.provideConversationManager(activity)
                .sendTyping(email ?: "", deflectionType)
        }
        ServiceProvider.provideConversationManager(activity)
            .sendEmailSelected(email ?: "", deflectionType)
    }

    /**
     * A non-empty icon id is reported as a scheduled-call deflection. With enableScheduledCall the
     * time picker opens as its own activity and this one finishes; otherwise the picker fragment
     * replaces this fragment in the same activity.
     */
    override fun openScheduledCall(enableScheduledCall: Boolean, mobileIconId: String?) {
        if (!mobileIconId.isNullOrEmpty()) {
            sendDeflectionEvent(mobileIconId, "scheduled_call", null)
        }
        if (enableScheduledCall) {
            val activity = activity ?: return
            if (!isAdded) return
            activity.finish()
            UjetScheduleTimePickerActivity.start(
                activity,
                mobileIconId
            )
        } else {
            val arguments = Bundle()
            arguments.putString(
                "schedule_call_deflection_type",
                mobileIconId
            )
            val scheduleTimePickerFragment = ScheduleTimePickerFragment()
            scheduleTimePickerFragment.arguments = arguments
            FragmentTransactions.replaceFragment(
                this, scheduleTimePickerFragment,
                "ScheduleTimePickerFragment"
            )
        }
    }

    /**
     * Writes into the description TextView of the chat row; if that row was never added, nothing
     * changes.
     */
    override fun setChatWaitTime(chatWaitSeconds: Int) {
        val chatViewButton = findChannelView(R.id.ujet_channel_chat)
        chatViewButton?.run { text = formatWaitTime(chatWaitSeconds) }
    }

    override fun setInstantCallWaitTime(instantCallWaitSeconds: Int) {
        // Skipped while the fallback number is shown, so the connectivity error written by
        // addChannelView stays on the instant call row.
        if (presenter.shouldShowFallbackNumber()) return
        val instantCallButton = findChannelView(R.id.ujet_channel_instant_call)
        instantCallButton?.run { text = formatWaitTime(instantCallWaitSeconds) }
    }

    /**
     * The channel type picks the template string, the description is put into it, and the result
     * is parsed as HTML; a null or unknown type uses the generic description template.
     */
    override fun setDescription(description: String?, channelType: ChannelType?) {
        if (!isAdded) return
        descriptionView?.text = HtmlCompat.fromHtml(
            getString(
                when (channelType) {
                    ChannelType.ChannelChat -> R.string.ujet_channel_description_chat
                    ChannelType.ChannelCall -> R.string.ujet_channel_description_call
                    ChannelType.ChannelVoiceMail -> R.string.ujet_channel_description_voicemail
                    ChannelType.ChannelScheduleCall -> R.string.ujet_channel_description_scheduled_call
                    ChannelType.ChannelEmail -> R.string.ujet_channel_description_email
                    else -> R.string.ujet_channel_description
                },
                description
            ), HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Only persists the given value through VoiceMailPreferences on the application context.
     */
    override fun requestRecordingPermission(recordingPermission: String) {
        val activity = activity ?: return
        if (!isAdded) return
        val context = activity.applicationContext
        VoiceMailPreferences.store.saveRecordingPermission(recordingPermission, context)
    }

    /**
     * Reads the saved menu from internal preferences and starts a call for it; a missing menu id
     * arrives as Int.MIN_VALUE and a missing reason as null.
     */
    override fun restoreSavedMenu() {
        val activity = activity ?: return
        if (!isAdded) return
        val preferences = activity.applicationContext
            .getSharedPreferences(
                "co.lorbemex.android.preferences.app.internal_data",
                Context.MODE_PRIVATE
            )
        startCallForMenu(
            preferences.getInt("menu_id", Int.MIN_VALUE),
            preferences.getString("voice_mail_reason", null)
        )
    }

    /**
     * Finishes the list activity and starts UjetChatService for the chosen menu.
     */
    override fun onMenuIdSelected(menuId: Int) {
        val activity = activity ?: return
        if (!isAdded) return
        activity.finish()
        UjetChatService.start(activity, menuId)
    }

    override fun onMenuSelected(menuId: Int, voicemailReason: String?) {
        startCallForMenu(menuId, voicemailReason)
    }

    /**
     * Only stores the icon and HTML message through VoiceMailPreferences; nothing is displayed
     * here.
     */
    override fun showMenuNotification(iconIdRes: Int, htmlMessage: String?) {
        val activity = activity ?: return
        if (!isAdded) return
        val context = activity.applicationContext
        VoiceMailPreferences.store.saveVoiceMail(iconIdRes, htmlMessage, context)
    }

    // The channel list shows no progress indicator of its own.
    override fun hideProgress() {}

    override fun showErrorMessage() {
        showAlert(getString(R.string.ujet_error_server))
    }

    override fun showMenuDisabledError() {
        showAlert(
            getString(R.string.ujet_menu_disabled)
        )
    }

    override fun showMenuUpdatedAlert() {
        val activity = activity ?: return
        if (!isAdded) return
        Toast.makeText(activity, R.string.ujet_menu_updated_alert, Toast.LENGTH_LONG).show()
    }

    /**
     * Removes all rows first, so repeated calls rebuild the list instead of adding to it. Disabled
     * channels are skipped. Each enabled external link gets its own row, and every such row
     * carries the same view id. Other channels map by type, the first matching branch wins, and a
     * type with no branch throws IllegalArgumentException.
     */
    override fun showChannels(
        enabledChannels: List<Channel>,
        forceUpdateEnabled: Boolean,
        singleVisibleChannel: Boolean
    ) {
        val context = context ?: return
        if (!isAdded) return
        val root = view?.findViewById<View>(R.id.channels_container) as LinearLayout?
            ?: return
        root.removeAllViews()
        for (channel in enabledChannels) {
            if (channel.enabled) {
                if (channel is ExternalDeflectionLinks) {
                    val externalDeflectionLinks = channel.externalLinks
                    if (externalDeflectionLinks != null) {
                        for (deflectionLink: ExternalDeflectionLink? in externalDeflectionLinks) {
                            if (deflectionLink!!.enabled) {
                                val mobileIconRes: String? = deflectionLink.mobileIconId
                                var drawableId = 0
                                if (mobileIconRes != null) {
                                    // The icon name is cut at its first dot and looked up among
                                    // the app's drawables, so "ic_help.png" looks up "ic_help"; a
                                    // name with no dot is used whole.
                                    val separatorIndex = mobileIconRes.indexOf('.')
                                    val baseIconName: String =
                                        if (separatorIndex >= 0) {
                                            mobileIconRes.substring(
                                                0,
                                                separatorIndex
                                            )
                                        } else {
                                            mobileIconRes
                                        }
                                    drawableId = resources.getIdentifier(
                                        baseIconName,
                                        "drawable",
                                        context.packageName
                                    )
                                }
                                // getIdentifier returns 0 when no drawable has that name, and
                                // drawableId also stays 0 when no icon name was given.
                                if (drawableId == 0) {
                                    // Unable to find corresponding icon or client didn't provided icon. Use default external deflection link icon.
                                    drawableId = R.drawable.ujet_ic_external_deflection_links
                                }
                                addChannelView(
                                    Quadruple(
                                        R.id.ujet_channel_external_deflection_links,
                                        drawableId,
                                        deflectionLink.displayName,
                                        deflectionLink.callToAction
                                    ),
                                    forceUpdateEnabled,
                                    singleVisibleChannel,
                                    null,
                                    deflectionLink
                                )
                            }
                        }
                    }
                } else {
                    addChannelView(
                        when (channel) {
                            is EmailChannel -> Quadruple(
                                R.id.ujet_channel_email,
                                R.drawable.ujet_ic_email,
                                getString(R.string.ujet_channel_menu_email),
                                null
                            )
                            is DefaultChannel2 -> Quadruple(
                                R.id.ujet_channel_chat,
                                R.drawable.ujet_ic_chat,
                                getString(R.string.ujet_channel_menu_chat),
                                getString(
                                    R.string.ujet_channel_menu_waiting_time
                                )
                            )
                            is VoiceChannel -> Quadruple(
                                R.id.ujet_channel_instant_call,
                                R.drawable.ujet_ic_call_now,
                                getString(
                                    R.string.ujet_channel_menu_instant_call
                                ),
                                getString(R.string.ujet_channel_menu_waiting_time)
                            )
                            is CallChannel -> Quadruple(
                                R.id.ujet_channel_phone_call,
                                R.drawable.ujet_ic_call_now,
                                getString(
                                    R.string.ujet_channel_menu_instant_call
                                ),
                                null
                            )
                            is VoiceCallChannel -> Quadruple(
                                R.id.ujet_channel_scheduled_call,
                                R.drawable.ujet_ic_scheduled,
                                getString(
                                    R.string.ujet_channel_menu_scheduled_call
                                ),
                                getString(
                                    R.string.ujet_channel_menu_scheduled_call_subtitle
                                )
                            )
                            is VoiceCallChannel2 -> Quadruple(
                                R.id.ujet_channel_voicemail,
                                R.drawable.ujet_ic_voicemail,
                                getString(R.string.ujet_channel_menu_voicemail),
                                null
                            )
                            else -> throw IllegalArgumentException(
                                "Invalid channel type: $channel"
                            )
                        },
                        forceUpdateEnabled,
                        singleVisibleChannel,
                        channel,
                        null
                    )
                }
            }
        }
    }

    override fun popBackStack() {
        parentFragmentManager.popBackStack()
    }

    /**
     * The app label is put into the HTML description, which is then flattened to plain text with
     * toString, so any formatting spans are dropped. The dialog answers under request code 1004.
     */
    override fun showRecordingConsentDialog() {
        val activity = activity
        if (null == activity || !isAdded) return
        val content = HtmlCompat.fromHtml(
            getString(
                R.string.ujet_ask_to_record_description,
                AppInfoUtils.getAppLabel(activity.applicationContext)
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ).toString()
        ConfirmationDialogFragment.FACTORY
            .create(
                TAG,
                1004,
                getString(R.string.ujet_channel_title),
                content,
                getString(R.string.ujet_common_yes),
                getString(R.string.ujet_common_no)
            )
            .show(parentFragmentManager, "Confirmation Dialog Fragment")
    }

    /**
     * The after-hours event is sent before the activity starts, so it is sent even when no app can
     * open the URL. That failure shows a toast and logs, and returns before the pending flag and
     * timer are set.
     */
    override fun openExternalDeflectionLink(url: String, mobileIconId: String?) {
        val activity = activity ?: return

        if (!isAdded) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            ServiceProvider.provideConversationManager(activity)
                .sendAfterHours(url, mobileIconId)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.ujet_invalid_url_message, Toast.LENGTH_LONG)
                .show()
            Logger3.logInfo("Invalid url configured in external deflection link")
            return
        }
        // Example: coming back after three minutes shows the 1009 dialog; coming back after six
        // minutes finishes the activity, because the runnable has by then set externalLinkExpired.
        externalLinkPending = true
        handler.postDelayed(
            { externalLinkExpired = true }, FIVE_MINUTES_MILLIS
        )
    }

    /**
     * The intent is read before finish and reused, so the activity relaunches with its original
     * extras.
     */
    override fun restartActivity() {
        val activity = activity ?: return
        if (!isAdded) return
        val intent = activity.intent
        activity.finish()
        startActivity(intent)
    }

    /**
     * Returns true when at least one installed activity handles ACTION_SEND with the
     * message/rfc822 type, and false when there is no activity to ask.
     */
    override fun isActive(): Boolean {
        val activity = activity ?: return false
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        val activities = activity.packageManager
            .queryIntentActivities(emailIntent, 0)
        return activities.size > 0
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    /**
     * Always reports and passes manual_redirection as the deflection type, hides the skip button,
     * and clears the back stack; openIvrCall, by contrast, keeps it.
     */
    override fun openPhoneNumberInput(
        deflectionPhoneNumber: String?,
        deflectionType: String?
    ) {
        sendDeflectionEvent(
            "manual_redirection",
            "phone",
            deflectionPhoneNumber
        )
        val bundle = Bundle()
        bundle.putString(
            "call_create_type",
            CallType.InAppIvrCall.name
        )
        bundle.putString(
            "ivr_phone_number", deflectionPhoneNumber
        )
        bundle.putBoolean(
            "skip_button_visibility", false
        )
        bundle.putString(
            "phone_deflection_type", "manual_redirection"
        )
        val phoneNumberInputFragment = PhoneNumberInputFragment()
        phoneNumberInputFragment.arguments = bundle
        FragmentTransactions.replaceFragmentClearingBackStack(
            this, phoneNumberInputFragment,
            "PhoneNumberInputFragment"
        )
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    override fun finish() {
        val activity = activity ?: return
        if (!isAdded) return
        activity.finish()
    }

    override fun changeLanguage(language: String) {
        val activity = activity ?: return
        if (!isAdded) return
        LocaleProvider.setLocale(activity, language)
    }

    /**
     * A negative wait fills the template with an empty string; otherwise TimeFormatter formats the
     * seconds. The HTML result is flattened to plain text. Without an activity the result is an
     * empty string.
     */
    private fun formatWaitTime(waitTimeSec: Int): String {
        val text: String = if (waitTimeSec >= 0) {
            val context = activity ?: return ""
            val s = TimeFormatter.formatDuration(
                context, waitTimeSec
            )
            getString(R.string.ujet_channel_menu_waiting_time, s)
        } else {
            getString(R.string.ujet_channel_menu_waiting_time, "")
        }
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }

    /**
     * Goes from the container to the row with the given id and then to that row's description
     * view; any missing step gives null.
     */
    private fun findChannelView(menuId: Int): TextView? {
        val root: View? = view?.findViewById(R.id.channels_container)
        val button: View? = root?.findViewById(menuId)
        return button?.findViewById(R.id.channel_description)
    }

    /**
     * Builds the two rounded drawables for a channel row from the style's colors: the first uses
     * the disabled or the normal fill and border, the second always uses the primary color with
     * the channel border color.
     */
    fun createChannelButtonBackground(isDisabled: Boolean): StateListDrawable {
        val strokeWidth = resources.getDimensionPixelSize(R.dimen.ujet_channel_button_stroke)
        val uiStyle: UjetStyle = ujetStyle()
        val cornerRadius = uiStyle.buttonRadius
        val backgroundColor: Int
        val strokeColor: Int
        if (isDisabled) {
            backgroundColor = uiStyle.disabledChannelViewColor
            strokeColor = uiStyle.disabledChannelViewColor
        } else {
            backgroundColor = uiStyle.pickerBackgroundColor
            strokeColor = uiStyle.channelBorderColor
        }
        return DesignUtil.getStateListDrawable(
            DesignUtil.createRoundedRectangleDrawable(
                backgroundColor,
                strokeColor,
                strokeWidth,
                cornerRadius
            ),
            DesignUtil.createRoundedRectangleDrawable(
                uiStyle.colorPrimary,
                uiStyle.channelBorderColor,
                strokeWidth,
                cornerRadius
            )
        )
    }

    /**
     * Alerts answer under request code 1000 with TAG as the key, so the result listener closes the
     * activity when an alert is confirmed.
     */
    private fun showAlert(htmlMessage: String) {
        if (!isAdded) return
        AlertDialogFragment
            .createDialog(
                TAG,
                1000,
                htmlMessage,
                true
            )
            .show(parentFragmentManager, "AlertDialogFragment")
    }

    companion object {
        /**
         * Used both as the fragment result request key and as the requester tag given to every
         * dialog.
         */
        private const val TAG = "ChannelFragment"
        /**
         * 5 minutes is 300000 ms, the delay after which a pending external link counts as expired.
         */
        private val FIVE_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(5)
    }
}
