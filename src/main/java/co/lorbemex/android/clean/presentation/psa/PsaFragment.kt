/*
 * Runs the pre-session smart action screen, where the user completes requests such as photos,
 * video, text or verification before being sent to a call, chat or email channel. onCreate reads
 * the channel, menu id, email and smart action list. It takes them from the arguments and saves
 * them through PsaPreferences, or restores them from stored preferences when there are no
 * arguments. It then builds the presenter, uploader and smart action controller. Completion state
 * lives in the static SmartActionManager set, which decides whether Next is enabled and whether
 * leaving needs confirmation. Next calls routeChannel, and exitPsa clears all stored state.
 */
package co.lorbemex.android.clean.presentation.psa

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import co.lorbemex.android.AppInfoUtils
import co.lorbemex.android.BaseActivity
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.CallWaitTimeCallback
import co.lorbemex.android.ChannelType
import co.lorbemex.android.EmailFooter
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.FragmentUtils
import co.lorbemex.android.FragmentTransactions
import co.lorbemex.android.MenuRequest
import co.lorbemex.android.Logger
import co.lorbemex.android.MediaUploader
import co.lorbemex.android.NetworkMonitor
import co.lorbemex.android.PsaContract
import co.lorbemex.android.PsaPreferences
import co.lorbemex.android.PsaPresenter
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.SelectedMenuCallback
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.SmartActionController
import co.lorbemex.android.SmartActionManager
import co.lorbemex.android.SmartActionHelper
import co.lorbemex.android.SmartActionsFactory
import co.lorbemex.android.AttachTextCache
import co.lorbemex.android.UjetErrorCode
import co.lorbemex.android.VerificationCache
import co.lorbemex.android.AttachVideosCache
import co.lorbemex.android.AttachPhotosState
import co.lorbemex.android.VoiceMailPreferences
import co.lorbemex.android.app.confirmation.ConfirmationDialogFragment
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.service.UjetCallService
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.DesignUtil
import java.util.ArrayList
import java.util.Locale

/**
 * The framework re-creates fragments through the no-argument constructor, so configuration reaches
 * this class only through arguments or stored preferences, as onCreate reads them.
 */
class PsaFragment @Keep constructor() : BaseFragment(), PsaContract.View {
    /**
     * Assigned in onCreate; every view callback below reads it, so none of them may run before
     * onCreate has completed.
     */
    private lateinit var presenter: PsaPresenter
    private lateinit var smartActionDelegate: SmartActionController
    private lateinit var mediaUploader: MediaUploader

    private lateinit var channelType: ChannelType
    /**
     * Int.MIN_VALUE marks that no menu id was passed or stored; it is also the default for every
     * menu_id read below.
     */
    private var menuId: Int = Int.MIN_VALUE
    private var voiceMailReason: String? = null
    private var deflectionType: String? = null
    private var email: String? = null
    private var skipEnabled: Boolean = false
    /**
     * Requested smart action types, taken from SmartActionManager or restored from preferences and
     * handed to the presenter.
     */
    private var smartActions: ArrayList<RequestType> = ArrayList()
    private var emailTitle: String = ""
    /**
     * Set once the email chooser is launched, so the next onResume ends the flow and finishes the
     * activity instead of restarting the presenter.
     */
    private var emailSent = false
    /**
     * Registered in onResume and unregistered in onPause; startVoiceCall asks it whether the
     * device is offline.
     */
    private val activityTracker = NetworkMonitor()

    /**
     * Does nothing when the view has not been created yet or was already destroyed.
     */
    override fun setNextEnabled(enabled: Boolean) {
        view?.findViewById<FancyButton>(R.id.next_button)
            ?.isEnabled = enabled
    }

    /**
     * Tears down all pre-session state: the stored config, the ongoing flag, upload entries still
     * Selected or Pending, and the shared smart action state. It then finishes the activity or
     * pops this fragment. When the fragment is detached it returns without changing anything.
     */
    fun exitPsa(finishActivity: Boolean) {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }

        val context = activity.applicationContext
        PsaPreferences.clear(context)

        presenter.localRepository.setOngoingPsa(false)
        presenter.uploadRepository.removeByStatus(MediaFile.Status.Selected)
        presenter.uploadRepository.removeByStatus(MediaFile.Status.Pending)

        // Resets the shared smart action state that confirmExit and setSmartActionCompleted read.
        SmartActionManager.resetState()
        if (finishActivity) {
            activity.finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Asks before leaving only when at least one smart action is marked completed. The answer
     * returns through registerResultListener, where request code 1 finishes the activity and 2
     * only pops the fragment. With an empty set it exits at once.
     */
    fun confirmExit(finishActivity: Boolean) {
        if (SmartActionManager.smartActionSet.isNotEmpty()) {
            // 1: leave and finish the activity, 2: leave the PSA screen only
            val requestCode = if (finishActivity) 1 else 2
            val title = getString(R.string.ujet_psa_end_dialog_title)
            val message = getString(R.string.ujet_psa_end_dialog_message)
            val positiveAction = getString(R.string.ujet_common_yes)
            val negativeAction = getString(R.string.ujet_common_no)

            // The request key must equal the one registered in registerResultListener, or the
            // answer is never delivered.
            ConfirmationDialogFragment.FACTORY.create(
                "PSA Fragment", requestCode, title, message,
                positiveAction, negativeAction
            )
                .show(parentFragmentManager, "Confirmation Dialog Fragment")
        } else {
            exitPsa(finishActivity)
        }
    }

    /**
     * Starts the call with a null voicemail reason, so startVoiceCall posts no voicemail message.
     */
    override fun startCall(menuId: Int, voiceMailReason: String?) {
        startVoiceCall(menuId, null)
    }

    /**
     * Shows no dialog; it stores the menu id with a null voicemail through VoiceMailPreferences.
     * routeChannel calls it before asking for recording permission.
     */
    override fun showMenuDialog(menuId: Int, voiceMailReason: String?) {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }
        val applicationContext = activity.applicationContext
        VoiceMailPreferences.store.saveVoiceMail(menuId, null, applicationContext)
    }

    /**
     * A null title or description falls back to fixed English text.
     */
    override fun setHeader(title: String?, description: String?) {
        view?.findViewById<TextView>(R.id.title_view)?.let {
            it.text = title ?: "Presession Smart Actions"
        }

        view?.findViewById<TextView>(R.id.description)?.let {
            it.text = description ?: "Verify and send us necessary documents in advance while waiting."
        }
    }

    /**
     * Reads the menu id and voicemail reason from the internal app preferences file, not the PSA
     * config file used elsewhere, and starts the call with them. A missing menu id arrives as
     * Int.MIN_VALUE.
     */
    override fun restoreFromPreferences() {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }

        val preferences = activity.applicationContext.getSharedPreferences(
            "co.lorbemex.android.preferences.app.internal_data", Context.MODE_PRIVATE
        )
        startVoiceCall(
            preferences.getInt("menu_id", Int.MIN_VALUE),
            preferences.getString("voice_mail_reason", null)
        )
    }

    /**
     * Reports the email choice to the conversation manager. The typing event is sent only when a
     * deflection type is present; the email-selected event is always sent, with a null type passed
     * through.
     */
    fun recordDeflection(emailTo: String, deflectionType: String?) {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }
        if (!deflectionType.isNullOrEmpty()) {
            ServiceProvider.provideConversationManager(activity).sendTyping(emailTo, deflectionType)
        }
        ServiceProvider.provideConversationManager(activity).sendEmailSelected(emailTo, deflectionType)
    }

    override fun isAttached(): Boolean {
        return isAdded
    }

    /**
     * Re-reads channel, menu id, voicemail reason and deflection type from the PSA config
     * preferences, so it follows what onCreate saved, then dispatches on the channel. The address
     * comes from the email field set in onCreate. isEmailDeflected chooses between the in-app
     * email form and an external mail app.
     */
    override fun routeChannel(isEmailDeflected: Boolean) {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }

        val applicationContext = activity.applicationContext
        // A missing stored name becomes ChannelNone, which falls into the final else branch. An
        // unrecognised name makes ChannelType.valueOf throw IllegalArgumentException.
        channelType = ChannelType.valueOf(
            applicationContext.getSharedPreferences(
                "co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE
            ).getString("channel_selected", "ChannelNone") ?: "ChannelNone"
        )
        menuId = activity.applicationContext.getSharedPreferences(
            "co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE
        ).getInt("menu_id", Int.MIN_VALUE)
        voiceMailReason = activity.applicationContext.getSharedPreferences(
            "co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE
        ).getString("voice_mail_reason", null)
        deflectionType = activity.applicationContext.getSharedPreferences(
            "co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE
        ).getString("deflection_type", null)
        when (channelType) {
            ChannelType.ChannelCall -> {
                val presenter = presenter
                val menuId = menuId
                // Requests the selected menu with the context token; its result goes to
                // SelectedMenuCallback, not back to this method.
                presenter.useCaseHandler.executeWithCallback(
                    presenter.getSelectedMenu,
                    MenuRequest.StringRequest(presenter.ujetContext.token),
                    SelectedMenuCallback(presenter)
                )
                // When recording permission must be asked, the menu is stored and the yes/no
                // dialog with request code 1008 is shown; the answer reaches
                // presenter.onRecordPermissionGranted through registerResultListener. Otherwise
                // the not-asked value is stored and the call starts at once.
                if (presenter.askRecordingPermission) {
                    presenter.view.showMenuDialog(menuId, null)
                    presenter.view.showRecordingConfirmation()
                } else {
                    presenter.view.handleRecordingPermission("recording_permission_not_asked")
                    presenter.view.startCall(menuId, null)
                }
            }
            ChannelType.ChannelChat -> {
                val menuId = menuId
                val activity = activity
                // The activity is finished before the chat service starts; the local reference
                // still serves as the context for the start call.
                if (activity != null && isAdded) {
                    activity.finish()
                    UjetChatService.start(activity, menuId)
                }
            }
            // The email branch does nothing when no address was passed in onCreate or restored
            // there.
            ChannelType.ChannelEmail ->             if (!TextUtils.isEmpty(email)) {
                if (isEmailDeflected) {
                    val customerEmail = email ?: return
                    val deflectionType = deflectionType
                    // The deflection is recorded before the form is shown; the form receives the
                    // address and type only through its arguments.
                    recordDeflection(customerEmail, deflectionType)

                    val emailFragment = EmailFragment().apply {
                        arguments = Bundle().apply {
                            putString("customer_email", customerEmail)
                            putString("email_deflection_type", deflectionType)
                            putBoolean("deflected_from_call", false)
                        }

                    }
                   FragmentUtils.showFragment(this, emailFragment, "EmailFragment")
                } else {
                    val applicationId = activity.packageName
                    // The authority is built from the package name, e.g. package app.example gives
                    // app.example.ujet.fileprovider. It has to match a FileProvider declared for
                    // the app.
                    val authority = "$applicationId.ujet.fileprovider"
                    val presenter = presenter
                    val mediaFiles = ArrayList<MediaFile>()
                    // Both Selected and Pending uploads are attached, the Selected ones first.
                    mediaFiles.addAll(presenter.uploadRepository.filesByStatus(MediaFile.Status.Selected))
                    mediaFiles.addAll(presenter.uploadRepository.filesByStatus(MediaFile.Status.Pending))
                    val mediaUris = ArrayList<Uri>()
                    // Files with a null file are skipped. A file whose URI cannot be built is
                    // also skipped.
                    if (mediaFiles.isNotEmpty()) {
                        for (mediaFile in mediaFiles) {
                            val file = mediaFile.file ?: continue
                            val uri = try {
                                // getUriForFile throws when the file lies outside the provider's
                                // configured paths; such a file is logged and left out of the
                                // attachments.
                                FileProvider.getUriForFile(activity, authority, file)
                            } catch (e: Exception) {
                                Logger.w("Couldn't get Uri for file ${file.name}: ${e.message}")
                                continue
                            }
                            mediaUris.add(uri)
                            Logger.d("File ${file.name} exists: ${file.exists()}  can read: ${file.canRead()}")
                        }
                    }
                    // The body is HTML: the text smart action's input, a separator rule, then a
                    // verified or unverified message chosen by the verification cache.
                    val comment = buildString {
                        append(SmartActionsFactory[AttachTextCache::class.java].getText())
                        append("<br/> <br/> ------- <br/>")
                        append(
                            activity.getString(
                                if (SmartActionsFactory[VerificationCache::class.java].isVerified) {
                                    R.string.ujet_psa_email_message_verified
                                } else {
                                    R.string.ujet_psa_email_message_unverified
                                }
                            )
                        )
                    }
                    presenter.view.sendEmailIntent(mediaUris, comment)
                }
            }
            else -> Toast.makeText(
                activity.applicationContext,
                "Invalid channel selected and please try again",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Arguments take priority. When present they are parsed and written to PsaPreferences, so a
     * re-created fragment without arguments, and routeChannel, can read them back. Without
     * arguments every value comes from storage. The presenter and controller are built last
     * because they need the smart action list and skip flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        val applicationContext = activity?.applicationContext ?: return
        arguments?.let {
            // A missing channel type becomes ChannelNone; an unrecognised name throws from
            // valueOf.
            channelType = it
                .getString("psa_channel_type")
                ?.let(ChannelType::valueOf)
                ?: ChannelType.ChannelNone
            menuId = it.getInt("psa_menu_id", Int.MIN_VALUE)
            voiceMailReason = it.getString("psa_voice_mail_reason")
            deflectionType = it.getString("psa_deflection_type")
            emailTitle = it.getString("psa_email_title") ?: ""
            email = it.getString("psa_email")
            // Skipping is allowed whenever SmartActionManager reports itself initialized.
            skipEnabled = SmartActionManager.initialized
            smartActions = SmartActionManager.smartActions

            // Only the type names are stored, as a set, so a duplicate type collapses to a single
            // entry.
            val sharedTypes = smartActions
                .map(RequestType::name)
                .toSet()
            PsaPreferences.saveConfig(
                applicationContext, channelType.name, menuId,
                voiceMailReason, email, deflectionType, skipEnabled, sharedTypes
            )
        } ?: run {
            // The restore path reads email and the skip flag straight from the config preferences
            // file and the rest through PsaPreferences.
            channelType = ChannelType
                .valueOf(PsaPreferences.getSelectedChannel(applicationContext))
            menuId = PsaPreferences.getMenuId(applicationContext)
            voiceMailReason = PsaPreferences.getVoiceMailReason(applicationContext)
            deflectionType = PsaPreferences.getDeflectionType(applicationContext)
            email = applicationContext.getSharedPreferences(
                "co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE
            ).getString("email", null)
            skipEnabled = applicationContext.getSharedPreferences(
                "co.lorbemex.android.preferences.psa.config", Context.MODE_PRIVATE
            ).getBoolean("skip_enabled", false)
            smartActions = PsaPreferences.getSmartActions(applicationContext)
        }

        ServiceProvider.provideApiManager(applicationContext).apply {
            // The uploader and the presenter each receive a repository from
            // provideUploadRepository; onDestroy clears the uploader's listener.
            mediaUploader = MediaUploader(this, ServiceProvider.provideUploadRepository(applicationContext))
        }

        presenter = PsaPresenter(
            this, ServiceProvider.provideFragmentRepository(activity ?: applicationContext, this),
            ServiceProvider.provideApiManager(applicationContext), ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideGetAudibleMessages(applicationContext),
            LocalRepository.getInstance(applicationContext, ServiceProvider.provideConfiguration()),
            ServiceProvider.provideUploadRepository(applicationContext),
            ServiceProvider.provideUjetContext(applicationContext),
            ServiceProvider.provideAnalyticsRepository(applicationContext),
            ServiceProvider.provideTicketUseCase(applicationContext),
            smartActions, skipEnabled
        )
        // registerReceiver here pairs with unregisterReceiver in onDestroy.
        smartActionDelegate = SmartActionController(
            applicationContext,
            ServiceProvider.provideApiManager(applicationContext),
            mediaUploader,
            presenter,
            LocalRepository.getInstance(applicationContext, ServiceProvider.provideConfiguration())
        ).apply {
            registerReceiver()
        }
        // Registered with this fragment as lifecycle owner, so dialog results are delivered only
        // while the fragment is at least started.
        registerResultListener()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing before inflating removes items other fragments added, leaving the exit item as
        // the only entry.
        menu.clear()
        inflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.ujet_fragment_psa, container, false)

        UjetViewStyler.styleFragmentBackground(ujetStyle(), view)

        // The Next button starts disabled unless skipping is allowed; setSmartActionCompleted
        // enables it later.
        fun applyNextButton(view: View) {
            view.findViewById<FancyButton>(R.id.next_button)
                .run {
                    if (!skipEnabled) {
                        isEnabled = false
                    }
                    UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
                    // Clears the ongoing flag first. When skipping is allowed, it cancels by name
                    // each smart action whose cache is not completed, then routes.
                    // emailEnhancementEnabled decides whether email goes to the in-app form.
                    setOnClickListener {
                        val presenter = presenter
                        presenter.localRepository.setOngoingPsa(false)
                        // Smart actions left undone are tracked as skipped
                        if (presenter.skipEnabled) {
                            if (!SmartActionsFactory[VerificationCache::class.java].isCompleted()) {
                                SmartActionHelper.cancelSmartAction("verification")
                            }
                            if (!SmartActionsFactory[AttachPhotosState::class.java].isCompleted()) {
                                SmartActionHelper.cancelSmartAction("photo")
                            }
                            if (!SmartActionsFactory[AttachVideosCache::class.java].isCompleted()) {
                                SmartActionHelper.cancelSmartAction("video")
                            }
                            if (!SmartActionsFactory[AttachTextCache::class.java].isCompleted()) {
                                SmartActionHelper.cancelSmartAction("text")
                            }
                        }
                        presenter.view.routeChannel(presenter.emailEnhancementEnabled)
                    }
                }
        }

        // The title gets primary and the description secondary text styling, both with the style's
        // typeface.
        fun applyTextViews(view: View) {
            view.findViewById<TextView>(R.id.title_view)
                .run {
                    UjetViewStyler.overrideTypeface(ujetStyle(), this)
                    UjetViewStyler.stylePrimaryText(ujetStyle(), this)
                }

            view.findViewById<TextView>(R.id.description)
                .run {
                    UjetViewStyler.overrideTypeface(ujetStyle(), this)
                    UjetViewStyler.styleSecondaryText(ujetStyle(), this)
                }
        }

        applyNextButton(view)
        applyTextViews(view)
        // Needed for onCreateOptionsMenu to be called, so the exit item appears.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Clears the uploader's listener and unregisters the receiver registered in onCreate before
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        mediaUploader.listener = null
        smartActionDelegate.unregisterReceiver()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item finishes the activity after any confirmation, while the up arrow only pops
        // this fragment.
        return if (item.itemId == R.id.ujet_menu_item_exit || item.itemId == android.R.id.home) {
            confirmExit(item.itemId == R.id.ujet_menu_item_exit)
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        activity?.let {
            activityTracker.unregister(it)
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Only a BaseActivity's support action bar gets the upper-cased support title and an
            // up arrow.
            if (isAdded && it is BaseActivity) {
                it.supportActionBar?.let{ actionBar ->
                    actionBar.title = getString(R.string.ujet_common_support).uppercase(Locale.getDefault())
                    actionBar.setDisplayHomeAsUpEnabled(true)
                }
            }
        }
        // Returning from the email chooser ends the flow and finishes the activity; otherwise the
        // presenter is started again on every resume.
        if (emailSent) {
            exitPsa(true)
        } else {
            presenter.start()
        }
        activity?.let {
            activityTracker.register(it)
        }
    }

    /**
     * Handles both dialogs shown under the key PSA Fragment, ignoring results without RESULT_OK.
     * Codes 1 and 2 come from confirmExit: only the first button exits, 1 finishing the activity
     * and 2 popping the fragment. 1008 comes from showRecordingConfirmation, where the first
     * button reports granted and the second refused.
     */
    fun registerResultListener() = parentFragmentManager
        .setFragmentResultListener(
            "PSA Fragment",
            this
        ) { requestKey, result ->
            if ("PSA Fragment" == requestKey) {
                val requestCode = result.getInt("request_code")
                val resultCode = result.getInt("result_code")
                if (requestCode == 1 || requestCode == 2) {
                    if (Activity.RESULT_OK == resultCode) {
                        if (result.getBoolean("extras_first_button_clicked", false)) {

                            exitPsa(requestCode == 1)
                        }
                    }
                } else if (requestCode == 1008) {
                    if (Activity.RESULT_OK == resultCode) {
                        if (result.getBoolean("extras_first_button_clicked", false)) {
                            presenter.onRecordPermissionGranted(true)
                        } else if (result.getBoolean("extras_second_button_clicked", false)) {
                            presenter.onRecordPermissionGranted(false)
                        }
                    }
                }
            }
        }

    /**
     * Records the deflection, then builds a multi-attachment send intent whose selector is a
     * mailto: SENDTO intent, which limits the chooser to email apps. Returns early when there is
     * no activity or no address.
     */
    override fun sendEmailIntent(content: ArrayList<Uri>, messageBody: String) {
        val activity = activity ?: return
        val emailTo = email ?: return
        recordDeflection(emailTo, deflectionType)
        val selectorIntent = Intent(Intent.ACTION_SENDTO)
        selectorIntent.data = Uri.parse("mailto:")
        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        // The HTML body plus footer goes in twice: rendered to styled text for EXTRA_TEXT and as
        // raw HTML for EXTRA_HTML_TEXT. An empty body adds neither.
        if (messageBody.isNotEmpty()) {
            val body = messageBody + EmailFooter.create(requireContext())
            emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_LEGACY)
            )
            emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, messageBody + EmailFooter.create(requireContext()))
        }
        if (emailTitle.isNotEmpty()) {
            // The title is bracketed before formatting, so a title Refund is passed as [Refund] to
            // the subject string.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ujet_email_subject, "[$emailTitle]"))
        }
        emailIntent.selector = selectorIntent
        if (content.isNotEmpty()) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, content)
        }
        val currentActivity = this.activity
        // emailSent is set only when some app can handle the intent, so onResume exits only after
        // a chooser was shown.
        if (currentActivity != null && emailIntent.resolveActivityInfo(currentActivity.packageManager, 0) != null) {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email."))
            emailSent = true
        } else {
            Toast.makeText(activity.applicationContext, R.string.ujet_error_no_email_client, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The description is formatted with the app version info and turned from HTML into plain text.
     * Request code 1008 is what registerResultListener matches to report the permission answer.
     */
    override fun showRecordingConfirmation() {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }

        val description = HtmlCompat.fromHtml(
            getString(
                R.string.ujet_ask_to_record_description,
                AppInfoUtils.getVersionInfo(activity.applicationContext)
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ).toString()

        val title = getString(R.string.ujet_channel_title)
        val positiveAction = getString(R.string.ujet_common_yes)
        val negativeAction = getString(R.string.ujet_common_no)


        val requestCode = 1008
            ConfirmationDialogFragment.FACTORY.create(
                "PSA Fragment", requestCode, title, description,
                positiveAction, negativeAction
            )
                .show(parentFragmentManager, "Confirmation Dialog Fragment")

    }

    /**
     * Checks connectivity, posts the voicemail reason if any, and sets up the expected wait. It
     * then finishes the activity and starts the call service. When offline it reports a network
     * error and stays on this screen.
     */
    fun startVoiceCall(menuId: Int, voiceMailReason: String?) {
        val activity: Activity = activity ?: return
        if (!isAdded) {
            return
        }

        if (activityTracker.isOffline()) {
            ServiceProvider.provideErrorHandler(activity).handleError(
                UjetErrorCode.NETWORK_ERROR.errorCode
            )
            return
        }

        // The reason is sent as a message of type voicemail only when it is non-empty.
        if (!TextUtils.isEmpty(voiceMailReason)) {
            ServiceProvider.provideConversationManager(activity).sendMessage(
                voiceMailReason, "voicemail"
            )
        }

        val presenter = presenter
        val callRepository = presenter.localRepository.callRepository
        val language = presenter.localRepository.userPreferredLanguage
        val waitTime = callRepository.getCallWaitTime()
        // A stored wait time of 0 triggers a fetch for this menu and language. Otherwise the
        // expected connect time is now plus at least 30 seconds: a wait of 12 gives now + 30000
        // ms, and 45 gives now + 45000 ms.
        if (waitTime == 0) {
            presenter.apiManager.getWaitTimes(menuId, language, CallWaitTimeCallback(callRepository))
        } else {
            // Wait at least 30 seconds before the wait time is fetched again
            callRepository.saveExpectedConnectTime(maxOf(30, waitTime) * 1000L + System.currentTimeMillis())
        }

        // The activity is finished first, and the finished activity is still used as the context
        // for starting the call service.
        activity.finish()

        UjetCallService.start(activity, menuId, voiceMailReason, false)
    }

    /**
     * Toggles the completed mark on the row that showSmartActions gave the matching layout id,
     * updates the shared completion set and recomputes Next. Any type without a row here, such as
     * the preview types, throws IllegalArgumentException.
     */
    override fun setSmartActionCompleted(smartActionType: RequestType, completed: Boolean) {
        val actionView = view?.findViewById<View>(R.id.smart_actions_container)
        val smartActionLayoutId = when (smartActionType) {
            RequestType.PHOTO -> R.id.ujet_psa_photo_layout
            RequestType.VERIFY -> R.id.ujet_psa_verification_layout
            RequestType.SCREENSHOT -> R.id.ujet_psa_screenshot_layout
            RequestType.TEXT -> R.id.ujet_psa_text_layout
            RequestType.VIDEO -> R.id.ujet_psa_video_layout
            else -> throw IllegalArgumentException("Invalid smart action type: $smartActionType")
        }

        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // it toggles.
        actionView?.findViewById<View>(smartActionLayoutId)
            ?.findViewById<View>(R.id.smart_action_completed)
            ?.visibility = if (completed) View.VISIBLE else View.INVISIBLE

        val presenter = presenter
        if (completed) {
            SmartActionManager.smartActionSet.add(smartActionType)
        } else {
            SmartActionManager.smartActionSet.remove(smartActionType)
        }
        // Next is enabled when skipping is allowed or every requested action is done. With 3
        // requested and 2 in the set it stays disabled until the third completes. The set holds
        // each type once, so a repeated completion is not counted twice.
        presenter.view.setNextEnabled(
            presenter.skipEnabled ||
                SmartActionManager.smartActionSet.size == SmartActionManager.smartActions.size
        )
    }

    /**
     * Rebuilds the list from scratch on each call, with a divider between rows but none before the
     * first.
     */
    override fun showSmartActions(smartActionTypes: List<RequestType>) {
        val context = context ?: return
        view?.findViewById<LinearLayout>(R.id.smart_actions_container)?.let { parent ->
            parent.removeAllViews()
            smartActionTypes.forEachIndexed { index, requestType ->
                if (index > 0) {
                    LayoutInflater.from(context)
                        .inflate(R.layout.ujet_psa_list_divider, parent, true)
                }

                // Inflated with a null root, so the row's root layout attributes are not applied;
                // addView attaches it at the end.
                LayoutInflater.from(context)
                    .inflate(R.layout.ujet_psa_list_item, null)
                    .let { smartActionView ->
                        val smartActionIcon = smartActionView
                            .findViewById<ImageView>(R.id.smart_action_icon)
                        val smartActionLabel = smartActionView
                            .findViewById<TextView>(R.id.smart_action_name)

                        smartActionLabel.setTextColor(
                            DesignUtil.getColorStateList(
                                ujetStyle().colorPrimary,
                                DesignUtil.getColor(
                                    context, R.color.ujet_white
                                )
                            )
                        )

                        val (smartActionLayoutId, smartActionIconId, smartActionName) = when (requestType) {
                            RequestType.PHOTO -> Triple(
                                R.id.ujet_psa_photo_layout, R.drawable.ujet_psa_photo_request_icon, "Send Photo(s)"
                            )
                            RequestType.VERIFY -> Triple(
                                R.id.ujet_psa_verification_layout, R.drawable.ujet_psa_verification_request_icon, "Verification"
                            )
                            RequestType.SCREENSHOT -> Triple(
                                R.id.ujet_psa_screenshot_layout, R.drawable.ujet_psa_screenshot_request_icon, "Send Screenshot"
                            )
                            RequestType.TEXT -> Triple(
                                R.id.ujet_psa_text_layout, R.drawable.ujet_psa_text_request_icon, "Send Text Input"
                            )
                            RequestType.VIDEO -> Triple(
                                R.id.ujet_psa_video_layout, R.drawable.ujet_psa_video_request_icon, "Send Video(s)"
                            )
                            else -> throw IllegalArgumentException("Invalid smart action type: $requestType")
                        }
                        // The icon becomes a state list of an untinted copy and a copy filtered
                        // with the channel icon color, with DesignUtil deciding which state shows
                        // which. Without a constant state the icon is set to null.
                        ContextCompat.getDrawable(context, smartActionIconId)
                            ?.let { drawable ->
                                drawable.constantState?.let { state ->
                                    DesignUtil.getStateListDrawable(
                                        state.newDrawable(),
                                        state.newDrawable().apply {
                                            colorFilter =
                                                PorterDuffColorFilter(
                                                    ujetStyle().channelIconColor,
                                                    PorterDuff.Mode.SRC_ATOP
                                                )
                                        }
                                    )
                                }
                            }
                            .let(smartActionIcon::setImageDrawable)
                        DesignUtil.let {
                            DrawableCompat.setTint(smartActionIcon.drawable, ujetStyle().imageTintColor)
                        }
                        // The label is the shared entry's title, falling back to the fixed English
                        // name; first() throws if the filter returns no entry.
                        smartActionLabel.text =
                            SmartActionManager.filterSmartActions(listOf(requestType))
                                .first()
                                .title
                                ?: smartActionName
                        // This id is what setSmartActionCompleted looks up inside the container.
                        smartActionView.id = smartActionLayoutId
                        // A completed verification ignores clicks, and a completed photo or video
                        // opens its preview instead. Other types open their dialog through the
                        // fragment manager, while verification starts biometrics.
                        smartActionView.setOnClickListener {
                            val presenter = presenter
                            val channelType = channelType
                            var selectedType = requestType
                            // A completed verification cannot be started again
                            if (selectedType == RequestType.VERIFY &&
                                SmartActionManager.filterSmartActions(listOf(RequestType.VERIFY)).first().isCompleted()
                            ) {
                                return@setOnClickListener
                            }
                            when (selectedType) {
                                RequestType.PHOTO -> {
                                    if (SmartActionManager.filterSmartActions(listOf(RequestType.PHOTO)).first().isCompleted()) {
                                        selectedType = RequestType.PHOTO_PREVIEW
                                    }
                                }
                                RequestType.VIDEO -> {
                                    if (SmartActionManager.filterSmartActions(listOf(RequestType.VIDEO)).first().isCompleted()) {
                                        selectedType = RequestType.VIDEO_PREVIEW
                                    }
                                }
                                else -> Logger.i("Selected smart action type is $selectedType")
                            }
                            if (selectedType != RequestType.VERIFY) {
                                val fragment = presenter.view as? Fragment
                                if (fragment != null) {
                                    @Suppress("DEPRECATION")
                                    val fragmentManager = fragment.fragmentManager
                                    if (fragment.isAdded && fragmentManager != null) {
                                        FragmentTransactions.showDialog(fragmentManager, selectedType, channelType)
                                    }
                                }
                            } else {
                                presenter.biometrics.startBiometrics()
                            }
                        }
                        parent.addView(smartActionView)
                    }
            }
        }
    }

    /**
     * Stores the permission value exactly as given, such as recording_permission_not_asked from
     * routeChannel.
     */
    override fun handleRecordingPermission(recordingPermission: String) {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }

        val applicationContext = activity.applicationContext
        VoiceMailPreferences.store.saveRecordingPermission(
            recordingPermission,
            applicationContext
        )
    }
}
