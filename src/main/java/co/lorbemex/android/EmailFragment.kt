/*
 * Runs an email contact form inside a fragment: name, email and message fields, five attachment
 * slots and a send button. A MediaPickerPresenter built in onCreate holds the validation state.
 * User events go to companion functions, which read the fields, update the presenter's validity
 * flags and call back through presenter.navigator. The fragment's overrides then toggle warnings,
 * the send button, dialogs and navigation. Dialog choices return as fragment results under the key
 * "EmailFragment" and are dispatched by request code in onDialogResult. View references exist only
 * between onCreateView and onDestroyView, so every callback reaches them through safe calls.
 */
package co.lorbemex.android

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.lorbemex.android.app.csat.UjetCsatActivity
import co.lorbemex.android.app.survey.UjetSurveyActivity
import co.lorbemex.android.clean.presentation.email.EmailAlertDialogFragment
import co.lorbemex.android.clean.presentation.media.source.MediaSourceDialogFragment
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.textview.AutoResizeTextView
import co.lorbemex.android.ui.util.DesignUtil

class EmailFragment : BaseFragment(), CallView3 {

    /**
     * Registered with the host activity in onResume and unregistered in onPause. onSendClicked
     * asks it whether the device is offline before sending anything.
     */
    val connectionMonitor = NetworkMonitor()

    /**
     * Assigned in onCreate only when an activity is present, so it can stay null. Every handler
     * returns early or skips its work while it is null.
     */
    var presenter: MediaPickerPresenter? = null

    var instructionMessageView: AutoResizeTextView? = null

    var maxLengthWarning: TextView? = null
    var emailWarning: TextView? = null
    var messageWarning: TextView? = null
    var sizeLimitText: TextView? = null
    var attachmentTitleText: TextView? = null
    var attachmentMissingWarning: TextView? = null

    var sendButton: FancyButton? = null
    var nameEditText: EditText? = null
    var emailEditText: EditText? = null
    var messageEditText: EditText? = null
    var addAttachmentImage: ImageView? = null

    /**
     * Five slots filled in index order by refreshAttachmentViews, where slot i shows upload media
     * item i. Null outside the view lifecycle, which makes refreshAttachmentViews a no-op.
     */
    var attachmentLayouts: Array<RelativeLayout>? = null

    /**
     * These three values are read from the fragment arguments in onCreate and passed unchanged
     * into the presenter constructor.
     */
    var customerEmail: String? = null
    var emailDeflectionType: String? = null
    var deflectedFromCall = false

    companion object {
        /**
         * Request codes sent to the dialogs and echoed back in the result bundle.
         * REQUEST_CODE_NONE also equals the default of Bundle.getInt, so a result without a code
         * does nothing.
         */
        private const val REQUEST_CODE_NONE = 0
        private const val REQUEST_CODE_CONFIRM_DISMISS = 100
        private const val REQUEST_CODE_RECORD = 101
        private const val REQUEST_CODE_CONFIRM_SUBMISSION = 102

        fun setEditTextBody(editText: EditText, body: String) {
            editText.setText(body)
        }

        /**
         * Validation runs only when the email field loses focus, not on each keystroke. The result
         * is stored on the presenter before showRating and setSpeaker run, because both depend on
         * isEmailValid: one directly, the other through canSend.
         */
        fun onEmailFocusChanged(
            fragment: EmailFragment,
            editText: EditText,
            view: View,
            hasFocus: Boolean
        ) {
            if (!hasFocus) {
                val presenter = fragment.presenter ?: return
                val email = editText.text.toString()
                if (presenter.navigator.isAttached()) {
                    presenter.isEmailValid = presenter.isValidEmail(email)
                    presenter.navigator.showRating()
                    presenter.navigator.setSpeaker(presenter.canSend())
                }
            }
        }

        /**
         * When the message field loses focus, this recomputes whether sending is allowed. It then
         * asks the navigator to run its empty-message check, which this fragment implements in
         * showCallEnded.
         */
        fun onMessageFocusChanged(
            fragment: EmailFragment,
            view: View,
            hasFocus: Boolean
        ) {
            if (!hasFocus) {
                val presenter = fragment.presenter ?: return
                if (presenter.navigator.isAttached()) {
                    presenter.navigator.setSpeaker(presenter.canSend())
                    presenter.navigator.showCallEnded()
                }
            }
        }

        /**
         * Takes one of two paths. Offline, it shows a non-actionable error dialog. Online, it
         * builds the request from the three fields, disables the button through showStarted,
         * reports the submission event and marks the email as sent. It then flags every upload
         * media file as Uploading and runs the send interactor on the main executor, with a
         * StatusCheckCallback bound to the presenter.
         */
        fun onSendClicked(
            fragment: EmailFragment,
            button: FancyButton,
            view: View
        ) {
            if (fragment.connectionMonitor.isOffline()) {
                val warningMessage = fragment.getString(R.string.ujet_call_network_connection_lost)
                // A dialog shown on a detached fragment, or after its state was saved, would fail
                // to commit. In that case the offline warning is simply dropped.
                if (!fragment.isAdded || fragment.isStateSaved) {
                    return
                }
                EmailAlertDialogFragment.newInstance(
                    "EmailFragment",
                    REQUEST_CODE_NONE,
                    fragment.getString(R.string.ujet_common_error),
                    warningMessage,
                    false,
                    false
                ).show(
                    fragment.parentFragmentManager,
                    "EmailAlertDialogFragment"
                )
            } else {
                val presenter = fragment.presenter ?: return
                val context = button.context ?: return
                val email = fragment.emailEditText?.text.toString()
                var message = fragment.messageEditText?.text.toString()
                val name = fragment.nameEditText?.text.toString()
                Logger.info("Email Send Button Clicked")
                // Sending stops here when the navigator reports it is detached, before any state
                // changes.
                if (!presenter.navigator.isAttached()) {
                    return
                }
                val isVerified = SmartActionsFactory.get(VerificationCache::class.java).isVerified
                // For PSA sessions, a separator built from HTML line breaks and a verified or
                // unverified notice are appended. Example: message "Hi" becomes "Hi<br/> <br/>
                // ------- <br/>" followed by the notice string.
                if (presenter.isPsa) {
                    val body = message + "<br/> <br/> ------- <br/>"
                    message = if (isVerified) {
                        body + context.getString(R.string.ujet_psa_email_message_verified)
                    } else {
                        body + context.getString(R.string.ujet_psa_email_message_unverified)
                    }
                }
                presenter.navigator.showStarted()
                // The event carries the menu id, name, path and key, plus a flag that is true when
                // at least one attachment is queued.
                presenter.navigator.showSummary(
                    AnalyticsParams.createMenuEvent(
                        UjetEventType.EmailSubmitted,
                        EventData(
                            presenter.menuId.toString(),
                            presenter.selectedMenu?.name,
                            presenter.menuPath,
                            presenter.menuKey
                        ),
                        presenter.getUploadMediaCount() > 0
                    )
                )
                // This flag is set before the request is issued, not from the request's callback.
                presenter.localRepository.setEmailSent(true)
                val media = presenter.getUploadMedia()
                // The same list that is marked Uploading here is passed as an array into the send
                // request below.
                presenter.mediaRepository.setStatusForAll(media, MediaFile.Status.Uploading)
                presenter.appExecutors.executeOnMain(
                    presenter.sendEmailInteractor,
                    SendEmailInteractor.EmailSendRequest(
                        email,
                        message,
                        name,
                        presenter.menuId.toString(),
                        presenter.menuKey,
                        media.toTypedArray()
                    ),
                    StatusCheckCallback(presenter)
                )
            }
        }

        /**
         * Asks the navigator to showWaiting. In this fragment that opens the media source picker
         * with REQUEST_CODE_RECORD.
         */
        fun onAddAttachmentClicked(
            fragment: EmailFragment,
            view: View
        ) {
            val presenter = fragment.presenter
            if (presenter != null && presenter.navigator.isAttached()) {
                presenter.navigator.showWaiting()
            }
        }

        /**
         * Removes the file from the media repository by its local id and lets the presenter react
         * through onRecordClicked. When SmartActionManager is not initialized, it also shows the
         * missing-attachment state and recomputes send availability.
         */
        fun onRemoveAttachmentClicked(
            fragment: EmailFragment,
            file: MediaFile,
            view: View
        ) {
            val presenter = fragment.presenter
            if (presenter != null) {
                // This return leaves the whole function, so a file without a local id also skips
                // the refresh at the end.
                val localId = file.localId ?: return
                presenter.mediaRepository.removeByLocalId(localId)
                presenter.onRecordClicked()
                if (presenter.navigator.isAttached() && !SmartActionManager.initialized) {
                    presenter.navigator.setHoldState(true)
                    presenter.navigator.setSpeaker(presenter.canSend())
                }
            }
            // Runs even when there is no presenter. The slots are redrawn from whatever upload
            // media the presenter reports.
            fragment.refreshAttachmentViews()
        }

        /**
         * Acts only on results for the "EmailFragment" key with RESULT_OK. Confirm-dismiss submits
         * only when the dialog reports its button as clicked, after resetting SmartActionManager.
         * Record re-runs onRecordClicked and clears the missing-attachment state when
         * SmartActionManager is not initialized. Confirm-submission submits directly.
         */
        fun onDialogResult(
            fragment: EmailFragment,
            requestKey: String,
            result: Bundle
        ) {
            // Absent keys read as 0. A missing result code is then never RESULT_OK, which is -1,
            // so the bundle is ignored.
            val requestCode = result.getInt("request_code")
            val resultCode = result.getInt("result_code")
            val isSubmitted = result.getBoolean("extras_clicked_button_details", false)

            if ("EmailFragment" == requestKey) {
                if (resultCode == Activity.RESULT_OK) {
                    when (requestCode) {
                        REQUEST_CODE_CONFIRM_DISMISS -> {
                            if (isSubmitted) {
                                SmartActionManager.resetState()
                                fragment.presenter?.submit()
                            }
                        }

                        REQUEST_CODE_RECORD -> {
                            fragment.presenter?.let {
                                it.onRecordClicked()
                                if (it.navigator.isAttached() && !SmartActionManager.initialized) {
                                    it.navigator.setHoldState(false)
                                    it.navigator.setSpeaker(it.canSend())
                                }
                            }
                        }

                        REQUEST_CODE_CONFIRM_SUBMISSION -> {
                            fragment.presenter?.submit()
                        }

                        REQUEST_CODE_NONE -> {// no-op
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the email alert dialog in one of three modes, tested in order. enabled asks the user
     * to confirm dismissal. Otherwise isSubmitted reports success and resets SmartActionManager.
     * Otherwise a send error is reported with REQUEST_CODE_NONE. For (true, true) the dismissal
     * branch wins. The chosen code decides what onDialogResult does on OK.
     */
    override fun setControlsEnabled(
        enabled: Boolean,
        isSubmitted: Boolean
    ) {
        // The dialog transaction cannot be committed safely on a detached fragment or after
        // onSaveInstanceState, so nothing is shown.
        if (!isAdded || isStateSaved) {
            return
        }

        val title: String?
        val warningMessage: String?
        val requestCode: Int

        when {
            enabled -> {
                title = getString(R.string.ujet_email_dismiss_alert_title)
                warningMessage = getString(R.string.ujet_email_dismiss_alert_message)
                requestCode = REQUEST_CODE_CONFIRM_DISMISS
            }
            isSubmitted -> {
                title = null
                warningMessage = getString(R.string.ujet_email_sent_message)
                requestCode = REQUEST_CODE_CONFIRM_SUBMISSION
                SmartActionManager.resetState()
            }
            else -> {
                title = getString(R.string.ujet_email_sending_error_title)
                warningMessage = getString(R.string.ujet_email_sending_error_message)
                requestCode = REQUEST_CODE_NONE
            }
        }

        EmailAlertDialogFragment.newInstance(
            "EmailFragment",
            requestCode,
            title,
            warningMessage,
            enabled,
            isSubmitted
        ).show(parentFragmentManager, "EmailAlertDialogFragment")
    }

    /**
     * Toggles the send button. Callers across the file pass presenter.canSend().
     */
    override fun setSpeaker(enabled: Boolean) {
        sendButton?.isEnabled = enabled
    }

    /**
     * Shows or removes the add-attachment image. GONE also frees its layout space.
     */
    override fun setVideoEnabled(enabled: Boolean) {
        addAttachmentImage?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Shows the character count against the fixed 10000 limit. For example, 9000 characters fills
     * the template with "9000" and "10000".
     */
    override fun setProgress(textLength: Int) {
        val text = String.format(getString(R.string.ujet_text_limit), textLength.toString(), 10000.toString())
        maxLengthWarning?.text = text
        maxLengthWarning?.visibility = View.VISIBLE
    }

    /**
     * Toggles the missing-attachment warning. Calls that arrive while the fragment is detached are
     * ignored.
     */
    override fun setHoldState(visible: Boolean) {
        if (activity == null || !isAdded) {
            return
        }
        attachmentMissingWarning?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * true finishes the whole host activity. false only pops the top entry of the parent fragment
     * manager's back stack.
     */
    override fun setMuted(isMuted: Boolean) {
        if (isMuted) {
            activity?.finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Forwards the EmailSubmitted payload to the registered event listener. Nothing is sent when
     * no listener is registered.
     */
    override fun showSummary(eventData: HashMap<String, Any>) {
        ServiceProvider.provideAppState()
        UjetInternal.getUjetEventListener()?.onEvent(UjetEventType.EmailSubmitted, eventData)
    }

    override fun showTitle(instructionMessage: String) {
        instructionMessageView?.text = instructionMessage
        instructionMessageView?.visibility = View.VISIBLE
    }

    /**
     * Reverses showStarted: the button becomes clickable again and its progress indicator is
     * hidden.
     */
    override fun showConnecting() {
        sendButton?.isEnabled = true
        sendButton?.setIndicatorVisible(false)
    }

    override fun showRetry() {
        maxLengthWarning?.visibility = View.GONE
    }

    /**
     * Passes the fragment's result key and REQUEST_CODE_RECORD as arguments, so the picker's
     * result reaches onDialogResult. The add transaction is committed only while the fragment is
     * added and has a manager.
     */
    override fun showWaiting() {
        val args = Bundle()
        args.putString("args_request_key", "EmailFragment")
        args.putInt("args_request_code", REQUEST_CODE_RECORD)

        val fragment: Fragment = MediaSourceDialogFragment()
        fragment.arguments = args

        val fm = fragmentManager
        if (isAdded && fm != null) {
            fm.beginTransaction()
                .add(
                    fragment,
                    "MediaSourceDialogFragment"
                )
                .commit()
        }
    }

    override fun showDialer() {
        val activity = activity ?: return
        if (!isAdded) {
            return
        }
        // Launches the CSAT screen from the host activity, which is guarded above against being
        // absent or detached.
        UjetCsatActivity.STARTER.start(activity)
    }

    /**
     * Stops the chat service so that no chat keeps running alongside the email channel.
     */
    override fun showHangUp() {
        Logger.debug("Stopping potentially ongoing chats")
        context?.run {
            stopService(Intent(context, UjetChatService::class.java))
        }
    }

    /**
     * Chooses the empty-field or invalid-format text from the current field contents. The text is
     * shown only when the presenter does not accept the email. With no presenter, the comparison
     * with true fails and the warning is shown.
     */
    override fun showRating() {
        val editText = emailEditText
        val isEmpty = TextUtils.isEmpty(editText?.text.toString())
        val warningText =
            if (isEmpty) {
                getString(R.string.ujet_email_email_input_error_empty)
            } else {
                getString(R.string.ujet_email_email_input_error_invalid)
            }
        emailWarning?.text = warningText
        emailWarning?.visibility =
                if (presenter?.isValidEmail(emailEditText?.text.toString()) == true) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
    }

    /**
     * The attachment title is anchored below whichever warning sits above it. It goes below the
     * empty-message warning when the message is empty, and below the length warning otherwise.
     */
    override fun showCallEnded() {
        if (TextUtils.isEmpty(messageEditText?.text.toString())) {
            messageWarning?.visibility = View.VISIBLE

            (attachmentTitleText?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                messageWarning?.let { addRule(RelativeLayout.BELOW, it.id) }
            }
        } else {
            messageWarning?.visibility = View.GONE

            (attachmentTitleText?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                maxLengthWarning?.let { addRule(RelativeLayout.BELOW, it.id) }
            }
        }
    }

    /**
     * The title appends "(count / 5)", so count 3 gives "<title> (3 / 5)". The size line shows the
     * base limit for 0 files and the total for exactly 5. Any other count shows remainingMb, so
     * 12.5 yields the remaining template with "12.5" followed by " MB".
     */
    override fun showLocation(remainingMb: Double, totalMb: Double, count: Int) {
        attachmentTitleText?.let {
            it.text = String.format(
                getString(R.string.ujet_email_attachments_title) + " (%1\$s / 5)",
                count.toString()
            )
        }

        sizeLimitText?.text = when (count) {
            0 -> getString(R.string.ujet_email_size_limit)
            5 -> {
                String.format(
                    getString(R.string.ujet_email_attachments_description) + " MB",
                    totalMb.toString()
                )
            }
            else -> {
                String.format(
                    getString(R.string.ujet_email_attachments_remaining_description) + " MB",
                    remainingMb.toString()
                )
            }
        }
    }

    /**
     * Prefills the email field. Focus listeners are not involved, so no validation runs here.
     */
    override fun showNotice(endUserEmailId: String) {
        emailEditText?.setText(endUserEmailId)
    }

    /**
     * Disables the button and shows its indicator while the request is in flight, which blocks
     * duplicate sends.
     */
    override fun showStarted() {
        sendButton?.isEnabled = false
        sendButton?.setIndicatorVisible(true)
    }

    /**
     * Redraws the attachment slots from the presenter's current upload media.
     */
    override fun hideLoading() {
        refreshAttachmentViews()
    }

    /**
     * Reports whether the message field holds any text. The exit menu uses this to decide between
     * submitting directly and asking for confirmation.
     */
    override fun isInForeground(): Boolean {
        return messageEditText?.text.toString().isNotEmpty()
    }

    override fun showMessage(endUserName: String) {
        nameEditText?.setText(endUserName)
    }

    /**
     * The presenter paths check this before touching views or dialogs.
     */
    override fun isAttached(): Boolean {
        return isAdded
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * The activity is captured before finish, so it can still launch the survey screen after
     * finishing.
     */
    override fun showError() {
        val activity: Activity = activity ?: return

        if (!isAdded) {
            return
        }

        activity.finish()
        UjetSurveyActivity.starter.start(activity)
    }

    /**
     * Only the back key is forwarded to the presenter. Every other code is ignored.
     */
    fun handleKeyCode(keyCode: Int) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter?.onBackClicked()
        }
    }

    /**
     * Reads the deflection arguments, then builds the presenter from ServiceProvider dependencies.
     * Without an activity, it returns before creating the presenter or registering the result
     * listener, which leaves every presenter-based handler inert.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            emailDeflectionType = it.getString("email_deflection_type")
            deflectedFromCall = it.getBoolean("deflected_from_call", false)
            customerEmail = it.getString("customer_email")
        }

        val activity = activity ?: return

        val ujetContext = ServiceProvider.provideUjetContext(activity)
        val appExecutors = ServiceProvider.provideUseCaseHandler()
        val chatRepository = ServiceProvider.provideAnalyticsRepository(activity)
        val feedbackRepository = ServiceProvider.provideFeedbackRepository(activity)
        val settingsRepository = ServiceProvider.provideSettingsRepository(activity)
        val userRepository = ServiceProvider.provideUserRepository(activity)
        val accountRepository = ServiceProvider.provideCallbackHandler(activity)
        val mediaRepository = ServiceProvider.provideMediaRepository(activity)
        val localRepository = ServiceProvider.provideLocalRepository(activity)

        val sharedState = ServiceProvider.provideApiClient(activity)
        // Shared email repository is created once and reused
        if (EmailGateway.instance == null) {
            EmailGateway.instance = EmailGateway(sharedState)
        }
        // The instance is non-null here because the branch above assigns it when it is missing.
        val sendEmailInteractor = SendEmailInteractor(EmailGateway.instance!!)

        // The fragment passes itself to the presenter, together with the repositories, the
        // interactor and the three argument values.
        presenter = MediaPickerPresenter(
            ujetContext,
            this,
            appExecutors,
            chatRepository,
            feedbackRepository,
            settingsRepository,
            userRepository,
            accountRepository,
            mediaRepository,
            localRepository,
            sendEmailInteractor,
            ServiceProvider.provideConversationManager(activity),
            customerEmail,
            emailDeflectionType,
            deflectedFromCall
        )

        // Registered in onCreate, before any view exists, so dialog results can be received as
        // soon as dialogs can be opened.
        registerResultListener()
    }

    /**
     * Inflates and styles the form and stores view references. It wires the focus, text and click
     * listeners, sizes the add-attachment image and stretches the send button to the screen width.
     * It then sets the action bar title and draws the attachment slots from the current media.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            layoutInflater.inflate(R.layout.ujet_fragment_email, viewGroup, false)
        rootView.setBackgroundColor(ujetStyle().primaryBackgroundColor)

        UjetViewStyler.stylePrimaryText(ujetStyle(), rootView.findViewById(R.id.end_user_name))
        UjetViewStyler.styleSecondaryText(ujetStyle(), rootView.findViewById(R.id.optional_text))

        nameEditText = rootView.findViewById<EditText?>(R.id.name_edit_text)
            ?.apply {
                background = createInputBackground()
                setTextColor(ujetStyle().textSecondaryColor)
                setHintTextColor(ujetStyle().pickerTextNoCenterColor)
            }

        UjetViewStyler.stylePrimaryText(ujetStyle(), rootView.findViewById(R.id.end_user_email))

        emailEditText = rootView.findViewById<EditText?>(R.id.email_edit_text)
            ?.apply {
                background = createInputBackground()
                setTextColor(ujetStyle().textSecondaryColor)
                setHintTextColor(ujetStyle().pickerTextNoCenterColor)
                // Email validation runs on focus changes only, through onEmailFocusChanged.
                onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    onEmailFocusChanged(this@EmailFragment, this, view, hasFocus)
                }
            }
        emailWarning = rootView.findViewById(R.id.email_edit_text_warning)

        UjetViewStyler.stylePrimaryText(ujetStyle(), rootView.findViewById(R.id.message_text_view))

        instructionMessageView = rootView.findViewById<AutoResizeTextView?>(R.id.instruction_message)
            ?.let {
                // Hidden until showTitle supplies an instruction message.
                it.visibility = View.GONE
                UjetViewStyler.styleSecondaryText(ujetStyle(), it)
                it
            }

        messageEditText = rootView.findViewById<EditText?>(R.id.message_edit_text)
            ?.apply {
                background = createInputBackground()
                setTextColor(ujetStyle().textSecondaryColor)
                setHintTextColor(ujetStyle().pickerTextNoCenterColor)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) { // no-op
                    }

                    override fun onTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        presenter?.let {
                            val message = charSequence.toString()
                            if (it.navigator.isAttached()) {
                                // Valid means non-empty and at most 10000 characters. 10000
                                // passes, while 10001 fails and disables send through canSend.
                                it.isMessageValid = !TextUtils.isEmpty(message) && message.length <= 10000
                                // Show the length warning once the message nears the limit
                                if (!TextUtils.isEmpty(message) && message.length > 8750.0f) {
                                    it.navigator.setProgress(message.length)
                                } else {
                                    it.navigator.showRetry()
                                }
                                it.navigator.setSpeaker(it.canSend())
                            }
                        }
                    }

                    override fun afterTextChanged(editable: Editable) { // no-op
                    }
                })

                onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                    onMessageFocusChanged(this@EmailFragment, view, hasFocus)
                }

                val cachedText =
                    SmartActionsFactory.get(AttachTextCache::class.java)
                        .getText()

                // Posted to the view's queue rather than set immediately. setText fires
                // onTextChanged, so validity and send state are also computed for the cached text.
                post { setEditTextBody(this, cachedText) }
            }
        messageWarning = rootView.findViewById(R.id.message_edit_text_warning)

        maxLengthWarning = rootView.findViewById<TextView?>(R.id.max_length_warning)
            ?.apply {
                setTextColor(ujetStyle().colorText)
                visibility = View.GONE
            }

        attachmentTitleText = rootView.findViewById<TextView?>(R.id.attachment_text_view)
            ?.also { UjetViewStyler.stylePrimaryText(ujetStyle(), it) }

        sizeLimitText = rootView.findViewById<TextView?>(R.id.size_limit_text)
            ?.also { UjetViewStyler.styleSecondaryText(ujetStyle(), it) }

        attachmentMissingWarning = rootView.findViewById<TextView?>(R.id.attachment_missing_warning)
            ?.apply {
                visibility = View.GONE
            }

        sendButton = rootView.findViewById<FancyButton?>(R.id.send_button)
            ?.apply {
                setText(getString(R.string.ujet_common_send))
                UjetViewStyler.stylePrimaryButton(ujetStyle(), this)
                // Starts disabled until a setSpeaker call with canSend() enables it.
                isEnabled = false
                setOnClickListener { onSendClicked(this@EmailFragment, this, it) }
            }

        // Exactly five slots, matching the fixed 5 used in the attachment title.
        attachmentLayouts =
            listOf<RelativeLayout>(
                rootView.findViewById(R.id.attachment_1),
                rootView.findViewById(R.id.attachment_2),
                rootView.findViewById(R.id.attachment_3),
                rootView.findViewById(R.id.attachment_4),
                rootView.findViewById(R.id.attachment_5)
            ).toTypedArray()

        // The add-attachment image width becomes the screen width divided by 3.5. For example,
        // 1080 px gives 308.57, truncated to 308. The send button is set to the full 1080. This
        // slot's remove button is hidden because the slot only opens the picker.
        addAttachmentImage = rootView.findViewById<RelativeLayout>(R.id.attachment_add)
            .let {
                val imageView = it.findViewById<ImageView?>(R.id.imageView)
                if (imageView != null) {
                    if (getDisplayMetrics() != null) {
                        imageView.layoutParams.width =
                            ((getDisplayMetrics()?.widthPixels ?: 0) / 3.5).toInt()
                        sendButton?.layoutParams?.width = getDisplayMetrics()?.widthPixels!!
                        imageView.requestLayout()
                    }

                    imageView.setOnClickListener { view ->
                        onAddAttachmentClicked(
                            this,
                            view
                        )
                    }
                }

                it.findViewById<ImageButton>(R.id.removeButton)
                    .visibility = View.GONE

                // The inner ImageView, not its layout, becomes addAttachmentImage, so
                // setVideoEnabled toggles only the image.
                imageView
            }

        // Needed for onCreateOptionsMenu to be called with the exit item.
        setHasOptionsMenu(true)
        if (activity != null && isAdded) {
            (activity as BaseActivity?)
                ?.supportActionBar
                ?.run {
                    // The action bar title is the email channel label in upper case, and the up
                    // arrow is enabled for android.R.id.home.
                    title = getString(R.string.ujet_channel_menu_email).uppercase()
                    setDisplayHomeAsUpEnabled(true)
                }
        }

        // Draws the initial slots. With no upload media, all five are hidden.
        refreshAttachmentViews()

        return rootView
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        menuInflater: MenuInflater
    ) {
        // Clearing first removes items added before this call, so the menu holds only what
        // ujet_menu_exit inflates.
        menu.clear()
        menuInflater.inflate(R.menu.ujet_menu_exit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // With an empty message and no PSA session, exit submits at once. Otherwise the
            // dismissal confirmation dialog opens, and onDialogResult submits only after the user
            // confirms.
            R.id.ujet_menu_item_exit -> {
                presenter?.let {
                    if (it.navigator.isAttached()) {
                        if (!it.navigator.isInForeground() && !it.isPsa) {
                            it.submit()
                        } else {
                            it.navigator.setControlsEnabled(true, false)
                        }
                    }
                }
                true
            }
            // The up arrow behaves the same as the hardware back key in handleKeyCode.
            android.R.id.home -> {
                presenter?.onBackClicked()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Forwards the EmailClicked payload to the registered event listener, when one exists.
     */
    override fun showCustomForm(eventData: HashMap<String, Any>) {
        ServiceProvider.provideAppState()
        UjetInternal.getUjetEventListener()?.onEvent(UjetEventType.EmailClicked, eventData)
    }

    /**
     * Paired with register in onResume, so connectivity is tracked only while the fragment is
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        activity?.run {
            connectionMonitor.unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is resumed before the monitor is registered again.
        presenter?.onResume()
        activity?.run {
            connectionMonitor.register(this)
        }
    }

    /**
     * @return DisplayMetrics of the default display, or null when the fragment is not attached.
     */
    fun getDisplayMetrics(): DisplayMetrics? {
        if (activity == null || !isAdded) {
            return null
        }

        // Filled from the default display of the activity's window manager. Slot and button sizes
        // in this fragment derive from it.
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        return metrics
    }

    /**
     * Clears every media entry, so files picked for this form are not left in the repository after
     * the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.mediaRepository?.clearAll()
    }

    /**
     * The view can be destroyed while the fragment lives on, so the references are dropped. Later
     * callbacks then hit the null checks instead of stale views.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        instructionMessageView = null
        maxLengthWarning = null
        attachmentMissingWarning = null
        emailWarning = null
        messageWarning = null
        sizeLimitText = null
        attachmentTitleText = null
        sendButton = null
        nameEditText = null
        emailEditText = null
        messageEditText = null
        addAttachmentImage = null
        attachmentLayouts = null
    }

    /**
     * Builds two rounded rectangles that share the separator stroke and the button radius. They
     * differ only in fill: the first uses the primary background color, the second the focus
     * background color.
     */
    fun createInputBackground(): StateListDrawable {
        val strokeWidth =
            resources.getDimensionPixelSize(R.dimen.ujet_channel_button_stroke)
        val backgroundRadius = ujetStyle().buttonRadius

        return DesignUtil.getStateListDrawable(
            DesignUtil.createRoundedRectangleDrawable(
                ujetStyle().primaryBackgroundColor,
                ujetStyle().pickerSeparatorColor,
                strokeWidth,
                backgroundRadius
            ),
            DesignUtil.createRoundedRectangleDrawable(
                ujetStyle().textFocusBackgroundColor,
                ujetStyle().pickerSeparatorColor,
                strokeWidth,
                backgroundRadius
            )
        )
    }

    /**
     * Slot i is visible when i is below the upload media count. For example, 2 files shows slots 0
     * and 1 and hides slots 2 to 4. Each image width is the screen width divided by 3.5. Its
     * height is the screen height divided by 3.5, truncated and then halved, so 1920 gives 548 and
     * then 274.
     */
    fun refreshAttachmentViews() {
        val layouts = attachmentLayouts ?: return
        for (i in layouts.indices) {
            val attachment = layouts[i]
            val image = attachment.findViewById<ImageView>(R.id.imageView)
            val removeButton = attachment.findViewById<ImageButton>(R.id.removeButton)

            getDisplayMetrics()?.let {
                image.layoutParams.height =
                    (it.heightPixels / 3.5).toInt() / 2
                image.layoutParams.width =
                    (it.widthPixels / 3.5).toInt()
                image.requestLayout()
            }

            if (i < (presenter?.getUploadMediaCount() ?: 0)) {
                // The upload media list is fetched again for each visible slot and indexed by the
                // slot position.
                val file: MediaFile? = presenter?.getUploadMedia()?.get(i)

                file?.let {
                    // Without a host activity, a NoOpImageLoader is used, so the slot still
                    // becomes visible but no thumbnail is loaded from the file's path.
                    val hostActivity = activity
                    (if (hostActivity != null) ImageRequestBuilder(hostActivity) else NoOpImageLoader())
                        .fromPath(it.thumbnailFilename)
                        .reset()
                        .into(image)

                    // The listener is rebound on every refresh, so it always removes the file now
                    // shown at this index.
                    removeButton.setOnClickListener { view ->
                        onRemoveAttachmentClicked(this, it, view)
                    }

                    attachment.visibility = View.VISIBLE
                }
            } else {
                attachment.visibility = View.GONE
            }
        }
    }

    /**
     * Attaches to the fragment manager and listens for dialog results.
     */
    fun registerResultListener() {
        // Listens under the same "EmailFragment" key that the dialogs send to, with this fragment
        // as lifecycle owner. Results are therefore delivered only while the fragment is at least
        // started.
        parentFragmentManager.setFragmentResultListener(
            "EmailFragment",
            this
        ) { requestKey, result ->
            onDialogResult(
                this,
                requestKey,
                result
            )
        }
    }
}
