/*
 * Runs the chat screen for the chat held by UjetChatService. onCreateView builds the status
 * header, typing indicator, message list and input bar, and onResume binds the service without
 * starting it. On connection a new ChatPresenter wraps the service, becomes its chatView and
 * requests the chat. The presenter then drives the screen through the CallScreenView callbacks.
 * The binding lasts until onDestroy, while the views go in onDestroyView, so each update goes
 * through nullable fields. Taps from the adapter and the input bar go straight to the service
 * (texts, previews, quick replies) or to the presenter (sending, email deflection, resuming).
 */
package co.lorbemex.android.app.chat

import co.lorbemex.android.IvrCobrowseRequestListener
import co.lorbemex.android.CobrowseRequestListener
import co.lorbemex.android.BasicAlertDialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.FragmentManager
import java.util.UUID
import co.lorbemex.android.ChannelType
import co.lorbemex.android.EmailFragment
import co.lorbemex.android.FragmentUtils
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Toast
import co.lorbemex.android.AfterHoursView
import co.lorbemex.android.BaseFragment
import co.lorbemex.android.BiometricVerifier
import co.lorbemex.android.Broadcasts
import co.lorbemex.android.CallScreenView
import co.lorbemex.android.ChatAdapter
import co.lorbemex.android.ChatPresenter
import co.lorbemex.android.ChatStatusView
import co.lorbemex.android.ChatTimeoutView
import co.lorbemex.android.DismissChatView
import co.lorbemex.android.EmptyCallback
import co.lorbemex.android.LocalBinder
import co.lorbemex.android.Logger3
import co.lorbemex.android.LookupUseCase
import co.lorbemex.android.MenuUseCase
import co.lorbemex.android.MessageList
import co.lorbemex.android.R
import co.lorbemex.android.RequestType
import co.lorbemex.android.ResumeChatCallback
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.TypingIndicatorView
import co.lorbemex.android.activity.UjetMediaPreviewActivity
import co.lorbemex.android.clean.presentation.media.source.MediaSourceDialogFragment
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.chat.message.DeflectToEmailButton
import co.lorbemex.android.commons.domain.chat.message.EndUserChatMessage
import co.lorbemex.android.commons.domain.chat.message.EndUserPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.QuickReplyButton
import co.lorbemex.android.commons.domain.chat.message.VideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyButtonsChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.SendableChatMessage
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.service.UjetChatService
import co.lorbemex.android.ui.widgets.ChatInputBarLayout
import java.util.Date

/**
 * The chat screen. It binds to the running UjetChatService, whose events reach the screen
 * through ChatPresenter, and shows the service's message list.
 */
internal class ChatFragment : BaseFragment(), CallScreenView, ChatAdapter.ChatAdapterListener,
    ChatInputBarLayout.ChatInputBarListener, ServiceConnection {

    /**
     * Set together only in onServiceConnected and cleared on disconnect or destroy; null means no
     * service is bound.
     */
    var chatPresenter: ChatPresenter? = null
    var chatService: UjetChatService? = null
    /**
     * Set in onCreate, which runs before onResume can bind, so it is ready when onServiceConnected
     * passes it to the presenter.
     */
    private lateinit var verifier: BiometricVerifier

    private var statusView: ChatStatusView? = null
    private var listView: ListView? = null
    private var adapter: ChatAdapter? = null
    private var typingView: View? = null
    private var footer: FrameLayout? = null
    private var inputBar: ChatInputBarLayout? = null
    /**
     * onResume binds only while this is false, so repeated resumes keep a single binding.
     * onDestroy unbinds it once.
     */
    private var bound = false
    private var chatPreviewEnabled = false
    /**
     * Whether the end user may end the chat from the menu.
     */
    private var endChatEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's menu callbacks are not called.
        setHasOptionsMenu(true)
        verifier = ServiceProvider.provideFragmentRepository(requireContext(), this)
        // Attachments picked in the media source dialog are uploaded to the chat once it closes.
        parentFragmentManager.setFragmentResultListener(TAG, this) { _, result ->
            if (result.getInt("request_code") == REQUEST_CODE_ATTACHMENT &&
                result.getInt("result_code") == Activity.RESULT_OK
            ) {
                // Only an OK result of the attachment request starts the upload; any other result
                // is dropped.
                uploadSelectedMedia()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ujet_fragment_chat, container, false)
        val context = requireContext()
        val style = ujetStyle()
        val configuration = ServiceProvider.provideConfiguration()
        // Styles may be absent, and then the header gets null.
        val chatStyles = configuration.ujetStylesOptions?.chatStyles

        statusView = ChatStatusView(context, style, chatStyles?.header, configuration.customChatHeaderTitle).also {
            view.findViewById<FrameLayout>(R.id.chat_status_container).addView(it)
        }
        typingView = TypingIndicatorView(context, style).also {
            // Hidden until setAttachmentsVisible(true) reports that the agent is typing.
            it.visibility = View.GONE
            view.findViewById<FrameLayout>(R.id.chat_typing_container).addView(it)
        }
        footer = view.findViewById(R.id.chat_footer_container)
        adapter = ChatAdapter(context, style).also { it.listener = this }
        listView = view.findViewById<ListView>(R.id.chat_list).also {
            it.adapter = adapter
            // Tapping a row opens its media; rows without media are ignored in openMedia.
            it.setOnItemClickListener { _, _, position, _ -> openMedia(position) }
        }
        inputBar = view.findViewById<ChatInputBarLayout>(R.id.chat_input_bar).also {
            it.init(style, this, configuration.hideMediaAttachmentInChat, configuration.ujetStylesOptions)
        }

        // A refusal the activity hands over (the service was not bound yet) shows as the bound service's does.
        arguments?.getString("error_message")?.let { if (requireArguments().getBoolean("error_type")) setFormResult(true, it) else showHeader(it) }
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps the exit item from being added twice. invalidateOptionsMenu in
        // setCallable re-runs this, so the item's visibility follows endChatEnabled.
        menu.clear()
        inflater.inflate(R.menu.ujet_menu_exit, menu)
        menu.findItem(R.id.ujet_menu_item_exit)?.isVisible = endChatEnabled
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.ujet_menu_item_exit) {
            EndUserAction(this).invoke()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (!bound) {
            val context = requireContext()
            bound = context.bindService(Intent(context, UjetChatService::class.java), this, 0)
        }
    }

    override fun onStop() {
        inputBar?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The adapter stops calling back into this fragment once the views are gone. The binding
        // and presenter stay until onDestroy.
        adapter?.listener = null
        adapter = null
        listView = null
        inputBar = null
        statusView = null
        typingView = null
        footer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The service forgets the presenter before the unbind, so no later event reaches a
        // destroyed screen through it.
        chatService?.chatView = null
        chatService = null
        chatPresenter = null
        if (bound) {
            requireContext().unbindService(this)
            bound = false
        }
        super.onDestroy()
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val service = (binder as? LocalBinder)?.getService() as? UjetChatService ?: return
        val context = requireContext()
        val configuration = ServiceProvider.provideConfiguration()
        // A fresh presenter is built on each connection and replaces any earlier one.
        val presenter = ChatPresenter(
            this,
            ServiceProvider.provideUjetContext(context),
            verifier,
            LocalRepository.getInstance(context, configuration),
            service,
            ServiceProvider.provideUseCaseHandler(),
            ServiceProvider.provideTicketUseCase(context),
            MenuUseCase(ServiceProvider.provideRemoteDataSource(context), ServiceProvider.provideNetworkStore(context)),
            ServiceProvider.provideGetSelectedMenuId(context),
            ServiceProvider.provideApiManager(context),
            configuration
        )
        chatService = service
        chatPresenter = presenter
        // The service gets the presenter as its chatView, and the presenter gets its data source,
        // before requestChat. Whatever the service reports during the request then has somewhere
        // to go.
        service.chatView = presenter
        presenter.setDataSource(service.chatStats)
        presenter.requestChat()
        // Restores text typed earlier, which onSetChatInput kept in the service.
        inputBar?.displaySavedChatInput(service.inputText)
        // A chat created before the screen bound is shown as it stands now.
        service.chatController?.chat?.let { presenter.showChat(it) }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // bound stays true, so onDestroy still unbinds. The service's chatView is not cleared
        // here.
        chatService = null
        chatPresenter = null
    }

    /**
     * Photos open in the media preview; a video of the end user plays there from its file.
     */
    private fun openMedia(position: Int) {
        val message = adapter?.getItem(position) ?: return
        val intent = Intent(requireContext(), UjetMediaPreviewActivity::class.java)
        // A HumanAgentPhotoChatMessage passes its photoUrl as "photo", while an end user's video
        // passes its file name as "video". Any other message returns without opening anything.
        when (message) {
            is EndUserPhotoChatMessage -> intent.putExtra("photo", message.mediaFile.filename)
            is HumanAgentPhotoChatMessage -> intent.putExtra("photo", message.photoUrl)
            is VirtualAgentPhotoChatMessage -> intent.putExtra("photo", message.photoUrl)
            is VideoChatMessage -> intent.putExtra("video", message.mediaFile.filename)
            else -> return
        }
        startActivity(intent)
    }

    /**
     * The picked photos and videos go to the chat service's uploader.
     */
    private fun uploadSelectedMedia() {
        val context = context ?: return
        val repository = ServiceProvider.provideUploadRepository(context)
        // For each type, only Selected files move to Pending and are broadcast. Two picked photos
        // and no videos send one broadcast, for Photo only.
        for (type in listOf(MediaFile.Type.Photo, MediaFile.Type.Video)) {
            if (repository.countByStatusAndType(MediaFile.Status.Selected, type) > 0) {
                repository.changeStatus(MediaFile.Status.Selected, MediaFile.Status.Pending, type)
                Broadcasts.sendUploadMedias(context, type)
            }
        }
    }

    private fun showFooter(view: View?) {
        // Whatever the footer showed is replaced; a null view just clears it.
        val footer = footer ?: return
        footer.removeAllViews()
        view?.let { footer.addView(it) }
    }

    /* ChatInputBarListener */

    override val cobrowseSessionState: Cobrowse.State?
        get() = null

    /**
     * With a presenter, its reconnecting value answers; with no presenter, chatPreviewEnabled
     * does.
     */
    override fun isChatPreviewAvailable(): Boolean? = chatPresenter?.reconnecting ?: chatPreviewEnabled

    override fun onSetChatInput(input: String) {
        // The text is kept in the service, so displaySavedChatInput can restore it after the
        // screen is rebuilt.
        chatService?.showText(input)
    }

    override fun onSendChatMessagePreview(ongoingInputMessage: String) {
        chatService?.sendMessagePreview(ongoingInputMessage)
    }

    override fun onChatMessageSend(message: String) {
        chatPresenter?.sendMessage(message)
    }

    override fun onPhotoIconClicked() {
        // The key TAG and code REQUEST_CODE_ATTACHMENT match the check in onCreate's result
        // listener, which then uploads the picked media.
        val args = Bundle()
        args.putString("args_request_key", TAG)
        args.putInt("args_request_code", REQUEST_CODE_ATTACHMENT)
        val fragment = MediaSourceDialogFragment()
        fragment.arguments = args
        // The dialog is added only while the fragment is attached.
        if (isAdded) {
            parentFragmentManager.beginTransaction().add(fragment, "MediaSourceDialogFragment").commit()
        }
    }

    override fun onQuickReplyClicked(
        lastMessage: VirtualAgentQuickReplyButtonsChatMessage,
        quickReply: QuickReplyButton
    ) {
        sendQuickReply(lastMessage, quickReply)
    }

    override fun showEscalateConfirmation() {
        // The escalation request goes out as a pending end-user message. Its id is the next value
        // of the service's counter.
        chatService?.let { service ->
            service.addMessage(EndUserChatMessage.createPending(
                service.messageIdProvider.counter.incrementAndGet(), Date(),
                getString(R.string.ujet_chat_escalate)))
        }
    }

    override fun showCobrowseConfirmation() {
        // The answer is handled by CobrowseRequestListener, built with the child manager and the
        // dialog's key.
        askCobrowse(R.string.ujet_cobrowse_session_request_alert_title, R.string.ujet_cobrowse_session_request_alert_message) { fm, key ->
            CobrowseRequestListener(fm, key, this)
        }
    }

    override fun showStopCobrowseConfirmation() {
        // The same dialog flow asks to stop, with IvrCobrowseRequestListener handling the answer.
        askCobrowse(R.string.ujet_cobrowse_stop_alert_title, R.string.ujet_cobrowse_stop_alert_message) { fm, key ->
            IvrCobrowseRequestListener(fm, key, this)
        }
    }

    /** Asks the end user with an allow/deny dialog; [listener] gets the answer under a fresh key. */
    private fun askCobrowse(title: Int, message: Int, listener: (FragmentManager, String) -> FragmentResultListener) {
        // A random key per dialog keeps each answer apart, and the listener is tied to this
        // fragment's lifecycle.
        if (!isAdded) return
        val fragmentManager = childFragmentManager
        val requestKey = UUID.randomUUID().toString()
        val dialog = BasicAlertDialogFragment.newInstance(getString(title), getString(message),
            getString(R.string.ujet_common_allow), getString(R.string.ujet_common_deny), false)
        dialog.arguments?.putString("ARG_REQUEST_KEY", requestKey)
        fragmentManager.setFragmentResultListener(requestKey, this, listener(fragmentManager, requestKey))
        dialog.show(fragmentManager, requestKey)
    }

    /* ChatAdapterListener */

    override fun onQuickReplyButtonClicked(message: VirtualAgentQuickReplyChatMessage, button: QuickReplyButton) {
        // Email-deflection buttons go to the presenter; every other button is sent as a reply.
        if (button is DeflectToEmailButton) chatPresenter?.deflectToEmail(button) else sendQuickReply(message, button)
    }

    override fun showEscalation(deflectionType: String?, escalationId: Int) {
        // Shows the same pending escalation message as showEscalateConfirmation.
        showEscalateConfirmation()
    }

    override fun showEmailDeflection(email: String?, menuPath: String?, deflectionType: String?) {
        FragmentUtils.showFragment(this, EmailFragment().apply {
            arguments = Bundle().apply {
                putString("customer_email", email)
                putString("email_deflection_type", deflectionType)
                // deflected_from_call set to false sets this form apart from the one the call
                // screen opens.
                putBoolean("deflected_from_call", false)
            }
        }, "EmailFragment")
    }

    override fun showErrorResource(resId: Int) {
        showError(getString(resId))
    }

    override fun onResendMessage(message: SendableChatMessage) {
        // Sending again means adding the message to the service once more.
        chatService?.addMessage(message)
    }

    override fun onChatEndedButtonClicked() {
        chatService?.startChat()
    }

    private fun sendQuickReply(message: VirtualAgentQuickReplyChatMessage, button: QuickReplyButton) {
        val service = chatService ?: return
        // Hides the buttons on the answered message. The reply then goes out as a pending end-user
        // message carrying the button's title.
        message.quickReplyButtonsVisible = false
        service.addMessage(EndUserChatMessage.createPending(
            service.messageIdProvider.counter.incrementAndGet(), Date(), button.title))
    }

    /* CallScreenView */

    override fun isAttached(): Boolean = isAdded && view != null

    override fun showLabel(label: String?) {
        statusView?.updateStatus(label)
    }

    override fun setBusy(b: Boolean) {
        inputBar?.setSendPhotoEnabled(b)
    }

    override fun showMessage(message: String?) {
        Logger3.logVerbose("Agent avatar %s", message)
    }

    override fun setCallable(enabled: Boolean) {
        // The menu is rebuilt so that the exit item shows or hides to match.
        endChatEnabled = enabled
        activity?.invalidateOptionsMenu()
    }

    override fun setTypingVisible(visible: Boolean) {
        // The list is dimmed to half opacity while visible is true.
        listView?.alpha = if (visible) 0.5f else 1f
    }

    override fun setEditable(show: Boolean) {
        inputBar?.isEnabled = show
    }

    override fun setProgressVisible(visible: Boolean) {
        inputBar?.setEscalateEnabled(visible)
    }

    override fun setSendButtonEnabled(enable: Boolean) {
        inputBar?.isEnabled = enable
    }

    override fun hideKeyboard2() {
        val view = view ?: return
        // Hides the keyboard for this fragment's window; with no view there is nothing to hide.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun clearInput() {
        // Empties the input kept in the service, the same store onSetChatInput writes.
        chatService?.showText("")
    }

    override fun refresh() {
        adapter?.onComplete()
    }

    override fun showMenu(messages: MessageList) {
        val adapter = adapter ?: return
        // The adapter shows the service's own list and listens to it, so later changes to the list
        // reach the adapter without another call here.
        adapter.messages = messages
        messages.addListener(adapter)
        adapter.onComplete()
    }

    /**
     * Nothing is shown unless the fragment is added.
     */
    override fun showChannel(requestType: RequestType) {
        // The agent's request opens its own dialog (photos, screenshot, video, text).
        if (isAdded) FragmentUtils.showSmartAction(parentFragmentManager, requestType, ChannelType.ChannelNone)
    }

    override fun addMessage(text: String?, size: Int) {
        // A null text shows nothing.
        showHeader(text ?: return)
    }

    override fun showDialog(title: String?, text: String?, ok: String?) {
        showHeader(text ?: return)
    }

    override fun showSuccess() {
        clearInput()
    }

    override fun showError(message: String?) {
        statusView?.updateStatus(message)
    }

    override fun showNotification(title: String?, text: String?) {
        showHeader(text ?: return)
    }

    override fun setSubmitEnabled(enable: Boolean) {
        // The input bar needs the activity, so nothing changes once the fragment is detached.
        activity?.let { inputBar?.setChatInputVisible(it, enable) }
    }

    /**
     * The chat ended: a message from the server is shown, and the end user may resume or start a
     * new chat.
     * A chat the server refused, or one whose channel is after hours (isEndCall), gets the
     * after-hours notice, which offers a new chat only.
     */
    override fun setFormResult(isEndCall: Boolean, message: String?) {
        // With isEndCall and no message, the notice falls back to
        // ujet_chat_va_after_hours_deflect. Its restart uses the bound service if there is one,
        // else startChat(context). In the other case, New chat does nothing when no service is
        // bound.
        message?.let { showHeader(it) }
        val context = context ?: return
        if (isEndCall) return showFooter(AfterHoursView(context, ujetStyle()).apply {
            setMessage(message ?: getString(R.string.ujet_chat_va_after_hours_deflect))
            setRestartChatButtonClickListener { chatService?.startChat() ?: startChat(context) }
        })
        showFooter(DismissChatView(context, ujetStyle()).apply {
            setResumeChatButtonClickListener { resumeChat() }
            setNewChatButtonClickListener { chatService?.startChat() }
        })
    }

    /**
     * With no service bound (it stopped after refusing the chat), a new chat starts on the selected menu.
     */
    private fun startChat(context: Context) {
        // The selected menu is looked up with the session token; on success the chat service
        // starts for the returned code.
        ServiceProvider.provideUseCaseHandler().executeOnMain(ServiceProvider.provideGetSelectedMenuId(context),
            LookupUseCase.LookupQuery(ServiceProvider.provideUjetContext(context).token),
            object : EmptyCallback<LookupUseCase.LookupResult>() {
                override fun onSuccess(responseModel: LookupUseCase.LookupResult) = UjetChatService.start(context, responseModel.code)
            })
    }

    private fun resumeChat() {
        val presenter = chatPresenter ?: return
        val context = context ?: return
        // sessionPending is set before the lookup starts. ResumeChatCallback then carries the
        // result back to the same presenter. With no presenter or context nothing happens.
        presenter.sessionPending = true
        presenter.useCaseHandler.executeWithCallback(
            ServiceProvider.provideGetSelectedMenuId(context),
            LookupUseCase.LookupQuery(presenter.ujetContext.token),
            ResumeChatCallback(presenter)
        )
    }

    override fun getEndUserName(): String? = null

    override fun showRetry() {
        activity?.let { inputBar?.setChatInputVisible(it, false) }
    }

    override fun reset() {
        hideKeyboard2()
    }

    override fun setRecordingEnabled(enable: Boolean) {
        inputBar?.setSendPhotoEnabled(enable)
    }

    override fun getSessionId(): String? = null

    override fun openUrl(url: String?) {
        startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url ?: return)))
    }

    override fun startRecording() {
        activity?.let { inputBar?.setChatInputVisible(it, true) }
    }

    override fun finish() {
        activity?.finish()
    }

    override fun showProgress2(progress: Int) {
        Logger3.logVerbose("Chat progress %d", progress)
    }

    override fun showEmptyState() {
        // The string is formatted with 1 as its argument.
        showHeader(getString(R.string.ujet_chat_va_overcap_deflect, 1))
    }

    override fun hideFab() {
        hideKeyboard2()
    }

    override fun showLoading2() {
        statusView?.updateStatus(getString(R.string.ujet_common_loading))
    }

    override fun setScrollEnabled(enable: Boolean) {
        listView?.isEnabled = enable
    }

    override fun setInputEnabled(enabled: Boolean) {
        setSubmitEnabled(enabled)
    }

    override fun isSending(): Boolean = false

    override fun hideLoading() {
        statusView?.updateStatus(null)
    }

    override fun showTooltip(text: String?) {
        statusView?.updateStatus(text)
    }

    /**
     * True while the agent is typing.
     */
    override fun setAttachmentsVisible(visible: Boolean) {
        typingView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A chat that timed out offers to start a new one.
     */
    override fun setRefreshing(refreshing: Boolean) {
        val context = context ?: return
        // true shows the timeout view. false clears the footer, which also removes any after-hours
        // or dismiss view shown there.
        showFooter(if (refreshing) ChatTimeoutView(context, ujetStyle()) else null)
    }

    override fun showHeader(companyName: String?) {
        val context = context ?: return
        // The text shows as a long toast; nothing is shown when the fragment is detached.
        Toast.makeText(context, companyName, Toast.LENGTH_LONG).show()
    }

    override fun showTitle2(title: String?) {
        statusView?.updateStatus(title)
    }

    override fun showCobrowse() {
        inputBar?.setCobrowseEnabled(true)
    }

    override fun showCobrowsePending() {
        inputBar?.setCobrowseSessionPending()
    }

    override fun setCobrowseActive(active: Boolean) {
        inputBar?.setCobrowseSessionActive(active)
    }

    override fun setCobrowseVisible(visible: Boolean) {
        inputBar?.setCobrowseEnabled(visible)
    }

    /* MediaControls: the screen itself */

    override fun show() {
        // These media controls act on the whole fragment view.
        view?.visibility = View.VISIBLE
    }

    override fun hide() {
        view?.visibility = View.GONE
    }

    override fun resume() {
        listView?.isEnabled = true
    }

    override fun pause() {
        listView?.isEnabled = false
    }

    override fun setLooping(loop: Boolean) {
        // Stacking from the bottom keeps the newest rows in view.
        listView?.isStackFromBottom = loop
    }

    override fun setMuted(muted: Boolean) {
        Logger3.logVerbose("The chat screen plays no sound (muted %b)", muted)
    }

    companion object {
        /**
         * Serves as the fragment-result key for the media source dialog and as its request key.
         */
        private const val TAG = "ChatFragment"
        private const val REQUEST_CODE_ATTACHMENT = 1
    }
}
