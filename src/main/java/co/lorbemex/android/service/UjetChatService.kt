/*
 * Runs a foreground Android service that owns a single chat session. It starts a chat for a menu
 * id passed in the start intent, polls that chat's state, and builds a message transport from a
 * plug-in factory chosen by the chat's provider type. Poller refreshes flow through applyChat,
 * which updates the agent registry, creates or disconnects the transport, and then pushes status
 * to the attached screen through updateChatView. Incoming transport messages, push broadcasts and
 * media uploads all end up in publishMessages, which records messages, tracks whether both sides
 * have written and turns rating on. The service also implements the chat screen's view interface,
 * so the screen's calls (sending text, ending the chat, timeouts) come back here. What onCreate
 * registers (poller listener, receivers, network monitor, foreground notification) is released in
 * onDestroy, which also finishes any chat the poller still holds.
 */
package co.lorbemex.android.service

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import co.lorbemex.android.R
import co.lorbemex.android.UjetErrorCode
import co.lorbemex.android.UjetEventType
import co.lorbemex.android.Counter
import co.lorbemex.android.EndUserLoader
import co.lorbemex.android.ServiceProvider
import co.lorbemex.android.MediaUploader
import co.lorbemex.android.app.chat.UjetChatActivity
import co.lorbemex.android.ChatPoller
import co.lorbemex.android.AgentRegistry
import co.lorbemex.android.ChatTitleSetter
import co.lorbemex.android.ChatCreateCallback
import co.lorbemex.android.EventData
import co.lorbemex.android.NetworkMonitor
import co.lorbemex.android.EndUserLoadCallback
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.chat.message.ChatDismissedChatMessage
import co.lorbemex.android.commons.domain.chat.message.ChatEndedMessage
import co.lorbemex.android.commons.domain.chat.message.ChatMessageStatus
import co.lorbemex.android.commons.domain.chat.message.EndUserChatMessage
import co.lorbemex.android.commons.domain.chat.message.EndUserPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentChatMessage
import co.lorbemex.android.commons.domain.chat.message.NotificationMessage
import co.lorbemex.android.commons.domain.chat.message.SendableNotificationMessage
import co.lorbemex.android.commons.domain.chat.message.VideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentDocumentChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentVideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.SendableChatMessage
import co.lorbemex.android.commons.libs.uson.Uson
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.data.model.Chat
import co.lorbemex.android.CommunicationService
import co.lorbemex.android.VirtualAgentSettingsCallback2
import co.lorbemex.android.CustomDataSender
import co.lorbemex.android.SmartActionController
import co.lorbemex.android.FinishChatCallback
import co.lorbemex.android.VirtualAgentConfig
import co.lorbemex.android.RequestType
import co.lorbemex.android.internal.UjetInternal
import co.lorbemex.android.ChatMessageList
import co.lorbemex.android.SmartActionHelper
import co.lorbemex.android.ChatMessageParser
import co.lorbemex.android.ChatChannel
import co.lorbemex.android.ChatAccessTokenFetcherImpl
import co.lorbemex.android.SmartActionManager
import co.lorbemex.android.Logger3
import co.lorbemex.android.UjetLogger
import co.lorbemex.android.ChatPushManager
import co.lorbemex.android.BitmapMemoryCache
import co.lorbemex.android.ChatStarter
import co.lorbemex.android.AppInfoUtils
import co.lorbemex.android.AssignmentStatus
import co.lorbemex.android.ServiceUtils
import co.lorbemex.android.ChatConfig
import co.lorbemex.android.ChatListener
import co.lorbemex.android.ChatView4
import co.lorbemex.android.commons.domain.chat.message.ChatMessagePreview
import co.lorbemex.android.UserDataCleaner
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransport
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportListener
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportState
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatMessage as TransportChatMessage
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse

import java.util.Date

import org.json.JSONObject
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Combines CommunicationService's lifecycle with the ChatView4 callbacks. When chatView is set, it
 * is the screen that receives every UI update; while it is null, those updates are skipped.
 */
class UjetChatService : CommunicationService(), ChatView4 {

    companion object {
        /**
         * Starts the service in the foreground with the menu id as the "menu_id" extra.
         * onStartCommand ignores ids of zero or below, so callers must pass a positive id. Because
         * startForegroundService is used, the service has to call startForeground soon after
         * creation; the notification block in onCreate does that while the channel is not yet
         * enabled.
         */
        fun start(context: Context, menuId: Int) {
            val intent = Intent(context, UjetChatService::class.java)
            intent.putExtra("menu_id", menuId)
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Polls and holds the current chat. Its chat property is null until a chat exists, and most of
     * this class treats that null as "no chat": pushes are dropped, nothing is finished, and
     * status updates are skipped.
     */
    internal var chatController: ChatPoller? = null
    /**
     * Registered with the local broadcast manager in onCreate; onDestroy unregisters it and clears
     * its listener.
     */
    private var pushReceiver: ChatPushManager? = null
    /**
     * Posts push-driven notifications under id 100001 and the ongoing foreground notification
     * under id 100002.
     */
    private var notificationManager: ChatChannel? = null
    /**
     * The attached chat screen. With none attached, UI updates are dropped and poller errors start
     * the chat activity instead (see onChatEvent).
     */
    var chatView: ChatListener? = null
    /**
     * Agent data keyed by identity strings of the form "user-<id>". identityCounts holds 1 after a
     * member joins and 2 after it leaves; applyChat reads this to decide whether to keep an
     * agent's join time.
     */
    private val agentRegistry = AgentRegistry()
    /**
     * Local record of the published messages, excluding SendableNotificationMessage. It also holds
     * the agent ids seen and the counts that go into the session-ended event.
     */
    internal val chatStats = ChatMessageList()
    /**
     * Every locally created message takes its id from counter.incrementAndGet() on this provider.
     */
    internal val messageIdProvider = Counter()
    /**
     * Built in onCreate only when chatController exists. While it is null, every incoming
     * transport message is logged as unparsable.
     */
    internal var messageParser: ChatMessageParser? = null
    /**
     * Sends the chat's custom data on each refresh, but only while the transport is connected (see
     * applyChat).
     */
    private var badgeUpdater: CustomDataSender? = null
    /**
     * Reports upload start and finish to uploadListener, which turns media files into chat
     * messages and sends or fails them.
     */
    private var mediaUploader: MediaUploader? = null
    /**
     * Told when communication starts for status ordinals 1 and 6. Its receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    private var sessionHelper: SmartActionController? = null
    /**
     * Created at most once, the first time applyChat sees a status that needs it. When the chat
     * closes it is disconnected but not set back to null. While null, sending only logs a warning.
     */
    private var chatTransport: ChatTransport<SendableChatMessage>? = null
    /**
     * Chat id recorded by a transfer push. The next applyChat for that id marks the chat as
     * current and resets this field to 0.
     */
    private var pendingChatId: Int = 0
    /**
     * True when the latest applied chat matched pendingChatId. It makes updateChatView report the
     * agent as left and fetch virtual agent settings.
     */
    private var isCurrentChat: Boolean = false
    /**
     * Set once and never reset. Together with hasAgentMessage, it gates turning rating on in
     * publishMessages.
     */
    private var hasEndUserMessage: Boolean = false
    private var hasAgentMessage: Boolean = false
    /**
     * Last virtual agent config passed to onChatError.
     */
    private var chatState: VirtualAgentConfig? = null
    /**
     * Registered at the end of onCreate; onDestroy unregisters it and sets it to null.
     */
    private var networkMonitor: NetworkMonitor? = null
    /**
     * Draft text written by showText and returned by getInputText; empty until the screen stores
     * something.
     */
    @JvmField var inputText: String = ""

    /**
     * Who ended the chat ("end_user", "agent", "timeout"), as the chat screen reports it.
     */
    var endedBy: String? = null

    /**
     * The menu of the last chat this service was asked to create.
     */
    private var lastMenuId: Int = 0

    /**
     * Hands the message to the transport, or only logs a warning when no transport exists. In that
     * case the status is left unchanged, so a message published as Sending stays that way on
     * screen.
     */
    fun sendMessage(message: SendableChatMessage) {
        chatTransport.let {
            if (it == null) {
                Logger3.logWarning("Chat client hasn't been initialized")
            } else {
                it.send(message)
            }
        }
    }

    /**
     * Publishes the end user's message (again, for a resend) and sends it; false while no
     * transport exists.
     */
    override fun addMessage(message: SendableChatMessage): Boolean {
        // Marks the message Sending before publishing, so the screen shows it as pending.
        // onMessageSent or onMessageSendFailed later republishes it with its final status.
        message.messageStatus = ChatMessageStatus.Sending
        publishMessages(message)
        sendMessage(message)
        // The message has already been published whether or not a transport exists; the result
        // only tells the caller whether it could be sent.
        return chatTransport != null
    }

    /**
     * The service holds no list view; the screen scrolls itself when messages arrive.
     */
    override fun scrollToBottom() {
        Logger3.logVerbose("Scroll to the newest chat message")
    }

    override fun hideKeyboard() {
        chatView?.hideKeyboard()
    }

    override fun showProgress(progress: Int) {
        Logger3.logDebug("Chat progress %d", progress)
    }

    /**
     * Stores the given text in endedBy, so endedBy reports whatever the screen passes here.
     * onTimeout and sendDeflectionEmail overwrite it later.
     */
    override fun showTitle(title: String) {
        endedBy = title
    }

    override fun showText(mStoredInputText: String) {
        inputText = mStoredInputText
    }

    override fun showLoading() {
        chatView?.showLoading()
    }

    /**
     * Input counts as enabled only while the transport reports CONNECTED. With no transport the
     * comparison is against null and gives false.
     */
    override fun isEnabled(): Boolean = chatTransport?.getState() == ChatTransportState.CONNECTED

    override fun showError(message: String) {
        chatView?.showToast(message)
    }

    override fun getInputText(): String = inputText

    /**
     * Sends the end user's text as a new chat message.
     */
    override fun isValidInput(text: String): Boolean =
        addMessage(EndUserChatMessage.createPending(messageIdProvider.counter.incrementAndGet(), Date(), text))

    /**
     * Ends the chat on the end user's side; true when there was a chat to end.
     */
    override fun hasPendingMessage(): Boolean {
        // Captured before endChat runs, so the result describes whether a chat existed before the
        // finish request went out.
        val hasChat = chatController?.chat != null
        endChat(false)
        return hasChat
    }

    /**
     * Starts a new chat on the menu of the last one.
     */
    override fun startChat() {
        // lastMenuId stays 0 until onStartCommand has received a positive menu id, so nothing
        // starts before the first chat request. A restart goes through onStartCommand, which
        // refuses while a chat is still held.
        if (lastMenuId > 0) {
            start(this, lastMenuId)
        }
    }

    /**
     * Passes dismissed=true to FinishChatCallback, unlike the end-user paths, which pass false.
     */
    override fun onTimeout() {
        endedBy = "timeout"
        endChat(true)
    }

    /**
     * Records the end user as the one who ended the chat and finishes it with dismissed=false.
     */
    override fun sendDeflectionEmail() {
        endedBy = "end_user"
        endChat(false)
    }

    /**
     * Shows the agent what the end user is typing.
     */
    fun sendMessagePreview(text: String) {
        // Does nothing when no transport exists.
        chatTransport?.sendMessagePreview(ChatMessagePreview.from(text))
    }

    override fun onSessionActivation() {
        chatView?.hideLoading()
    }

    override fun onCobrowseStop() {
        // Sent straight to the transport without going through publishMessages, so this notice is
        // neither shown locally nor stored in chatStats.
        sendMessage(SendableNotificationMessage(messageIdProvider.counter.incrementAndGet(),
                Date(), "cobrowseFailed"))
    }

    override fun onRemoteControlRequested() {
        chatView?.showEmpty()
    }

    override fun onEndCommunication() {
        // Turns rating off before finishing. publishMessages can turn it back on if more messages
        // arrive while both sides have written and the status qualifies.
        localRepository.rateRepository.setRatePossible(false)
        endChat(false)
    }

    override fun onCloseSdk() {
        endChat(false)
    }

    override fun onCreate() {
        super.onCreate()
        // The listener is set before scheduleRefresh so that the first refresh result already
        // reaches chatListener.
        chatController = ChatPoller(ServiceProvider.provideApiManager(this),
                ChatStarter(applicationContext, ServiceProvider.provideUjetContext(this),
                        ServiceProvider.provideApiManager(this),
                        ServiceProvider.provideChooseLanguage(this), ServiceProvider.provideUseCaseHandler(),
                        LocalRepository.getInstance(this, ServiceProvider.provideConfiguration())))
                .apply {
                    listener = chatListener
                    polling = true
                    scheduleRefresh()
                }

        // Cancels any chat notification (id 100001) left over from an earlier session as soon as
        // the service is created.
        notificationManager = ChatChannel(this).apply { cancelNotification(100001) }

        // Keeps the service in the foreground with a sticky ongoing chat notification
        notificationManager?.let {
            // enabled prevents a second startForeground call. onDestroy stops the foreground state
            // and resets the flag.
            if (!it.enabled) {
                val text = it.context.getString(R.string.ujet_chat_notification_sticky_ongoing_chat)
                val builder = it.createBuilder("ujet_chat_channel")
                        .setContentTitle(AppInfoUtils.getAppLabel(it.context))
                        .setContentText(text)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ujet_ic_chat_white_img)
                        .setOngoing(true)
                        .setContentIntent(it.createContentIntent(100002))
                        .setCategory(Notification.CATEGORY_MESSAGE)
                val notification = builder.build()
                it.chatService.startForeground(100002, notification)
                it.enabled = true
            }
        }

        val authenticator = ServiceProvider.provideAuthenticator(this)
        // Listens for the "co.lorbemex.broadcast.chat.push" local broadcast; pushListener receives
        // the resulting callbacks.
        pushReceiver = ChatPushManager(authenticator).apply {
            listener = pushListener
            LocalBroadcastManager.getInstance(this@UjetChatService)
                    .registerReceiver(this.receiver, IntentFilter("co.lorbemex.broadcast.chat.push"))
        }

        mediaUploader = MediaUploader(ServiceProvider.provideApiManager(this),
                ServiceProvider.provideUploadRepository(this)).apply {
            listener = uploadListener
        }

        val apiManager = ServiceProvider.provideApiManager(this)
        val uploader = mediaUploader ?: return
        sessionHelper = SmartActionController(this, apiManager,
                uploader, null, LocalRepository.getInstance(this, ServiceProvider.provideConfiguration())).apply {
            registerReceiver()
        }

        badgeUpdater = CustomDataSender(ServiceProvider.provideApiManager(this))
        // The parser and the end-user load both depend on the poller. Without one, messageParser
        // stays null and no incoming message is ever parsed.
        chatController?.let { controller ->
            messageParser = ChatMessageParser(this@UjetChatService,
                    Uson.getInstance(), ServiceProvider.provideUploadRepository(this),
                    ServiceProvider.provideUjetContext(this), agentRegistry, controller, messageIdProvider)

            // Loads the end user asynchronously on the use case handler; EndUserLoadCallback is
            // given this service.
            ServiceProvider.provideUseCaseHandler().executeWithCallback(
                    ServiceProvider.provideCallbackHandler(this),
                    EndUserLoader.EndUserRequest(),
                    EndUserLoadCallback(this))
        }

        // Opens the chat screen as soon as the service is created, before any chat exists.
        UjetChatActivity.launcher.start(this)

        // A disconnect only hides the keyboard and a reconnect only shows loading. The transport
        // is not reconnected from here.
        networkMonitor = NetworkMonitor(
                onDisconnected = {
                    Logger3.logWarning("Network disconnected")
                    chatView?.hideKeyboard()
                },
                onReconnected = {
                    Logger3.logDebug("Network reconnected")
                    chatView?.showLoading()
                }).also {
            it.register(this)
        }

        Logger3.logVerbose("UjetChatService created")
    }

    override fun onDestroy() {
        Logger3.logDebug("Chat service destroy")

        // Teardown follows the order of onCreate in reverse spirit: transport, network monitor,
        // smart action receiver, upload listener, push receiver, then the foreground notification.
        chatTransport?.disconnect()
        networkMonitor?.apply {
            unregister(this@UjetChatService)
        }
        networkMonitor = null
        sessionHelper?.unregisterReceiver()
        mediaUploader?.listener = null
        pushReceiver?.let {
            LocalBroadcastManager.getInstance(this@UjetChatService)
                    .unregisterReceiver(it.receiver)
            it.listener = null
        }
        notificationManager?.let {
            it.cancelNotification(100001)
            if (it.enabled) {
                it.chatService.stopForeground(true)
                it.enabled = false
            }
        }
        notificationManager = null
        // Stops polling and detaches the listener first, so later poller results no longer call
        // into this service. Then it finishes a chat the poller still holds, with dismissed=false.
        chatController?.run {
            polling = false
            listener = null
            ended = true
            polling = false
            chat?.let { chat ->
                val chatId = chat.id
                apiManager.updateChat(chatId, AssignmentStatus.Finished,
                        FinishChatCallback(this, false, chatId))
            }
        }
        chatView = null
        // Clears the stored chat, the user-data-cleaner callback and the bitmap cache before the
        // base class tears down.
        localRepository.setChat(null)
        UserDataCleaner.callback = null
        BitmapMemoryCache.clear()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val menuId = intent.getIntExtra("menu_id", 0)
        // Only positive menu ids are handled; anything else is just logged.
        if (menuId > 0) {
            lastMenuId = menuId
            // If a chat already exists, the request is only logged, yet the new menu id has
            // already been stored in lastMenuId.
            chatController?.run {
                val currentChat = chat
                if (currentChat != null) {
                    Logger3.logWarning("Already chat %d is in progress", currentChat.id)
                } else if (menuId <= 0) {
                    listener?.onChatEvent("No menu id to create a chat", 0, null)
                } else if (retryCount == menuId) {
                    Logger3.logVerbose("Already creating a chat with menu %d", retryCount)
                } else {
                    retryCount = menuId
                    chatFactory.startChat(menuId, ChatCreateCallback(this, menuId))
                    Logger3.logInfo("Creating chat with menu %d", menuId)
                }
            }
        } else {
            Logger3.logWarning("Menu id doesn't exists")
        }
        super.onStartCommand(intent, flags, startId)
        // With START_NOT_STICKY, the system does not restart the service after killing it unless
        // start intents are pending.
        return Service.START_NOT_STICKY
    }

    private fun updateChatView(chat: Chat) {
        // Returns at once when no screen is attached. In that case the transport-state display and
        // the virtual agent settings fetch below are skipped as well.
        val view = chatView ?: return

        // Branches on the ordinal of the chat's AssignmentStatus
        when (chat.chatStatus.ordinal) {
            // Dispatches on the ordinal, not the constant, so reordering AssignmentStatus changes
            // which view method each status reaches. Ordinals 3–5 are also the ones applyChat
            // treats as closed.
            0 -> view.onChatStarted(chat)

            1 -> view.onAgentChanged(chat,
                    agentRegistry.agentForCommunication(chat))

            2, 7 ->
                view.onChatAssigned(chat, agentRegistry.agentForCommunication(chat))

            3, 4, 5 ->
                view.showChatWithAgent(chat, agentRegistry.agentForCommunication(chat))

            // Ordinal 6 passes the chat's virtual agent instead of the registry's agent.
            6 -> view.onAgentChanged(chat, chat.virtualAgent)

            else -> { }
        }

        // Runs after the status call. A connected or connecting transport shows the chat, any
        // other state reports it closed, and without a transport nothing happens.
        chatTransport?.let {
            when (it.getState()) {
                ChatTransportState.CONNECTED,
                ChatTransportState.CONNECTING -> view.showChat(chat)
                else -> view.onChatClosed(chat)
            }
        }

        // For a chat that just became current through a transfer push, the registry's agent for
        // the chat is reported as left. Virtual agent settings are then requested for the chat's
        // first menu and language on the "chat" channel.
        if (isCurrentChat) {
            agentRegistry.agentForCommunication(chat)?.let { agent ->
                view.onAgentLeft(chat, agent)
            }

            chatController?.let { controller ->
                val menuId = chat.firstMenuId
                val language = chat.language
                controller.apiManager.getVirtualAgentSettings(menuId, language, "chat",
                        VirtualAgentSettingsCallback2(menuId, language, controller))
            }
        }
    }

    /**
     * Receives poller results. Every terminal callback below stops the service and then invokes
     * the user data cleaner callback.
     */
    private val chatListener = object : ChatPoller.ChatListener {
        override fun onChatRefreshed(chat: Chat) {
            applyChat(chat)
        }

        override fun onChatStarted(chat: Chat) {
            // The session-created event carries zero counts and no agent name, because createEvent
            // fills those in only for SessionEnded.
            ServiceProvider.provideAppState().startSession(
                createEvent(UjetEventType.SessionCreated, chat, null))
            applyChat(chat)
        }

        // Treats the reported value as a chat id. It shows the not-supported message, stops
        // cobrowse, finishes that id on the server with dismissed=true, clears uploads and smart
        // action state, and stops the service.
        override fun onQueuePosition(queuePosition: Int) {
            chatView?.showMessage(getString(R.string.ujet_not_supported_error_message))
            stopCobrowseSession()
            chatController?.let {
                it.apiManager.updateChat(queuePosition, AssignmentStatus.Finished,
                        FinishChatCallback(it, true, queuePosition))
            }
            uploadRepository.clearAll()
            SmartActionManager.resetState()
            stopSelf()
            UserDataCleaner.invokeCallback()
        }

        override fun onNoChat() {
            // Only shows a toast; the service keeps running.
            chatView?.showToast(getString(R.string.ujet_error_chat_connect_fail_android))
        }

        override fun onChatEvent(reason: String, errorCode: Int, errorMessage: String?) {
            // With a screen attached, the error goes to it. Otherwise, while the service is
            // running, the chat activity is started with error_code and error_message extras. The
            // service then stops itself in every case.
            val view = chatView
            if (view != null) {
                view.showError(errorCode, errorMessage)
            } else if (!ServiceUtils.isServiceRunning(this@UjetChatService, UjetChatService::class.java)) {
                Logger3.logWarning("Try to start chat activity without chat service")
            } else {
                val intent = Intent(this@UjetChatService, UjetChatActivity::class.java)
                intent.putExtra("error_code", errorCode)
                intent.putExtra("error_message", errorMessage)
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                // REORDER_TO_FRONT brings an existing chat activity forward instead of stacking
                // another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            }
            Logger3.logWarning("Chat failed with reason: [%s]", reason)
            stopSelf()
            UserDataCleaner.invokeCallback()
        }

        override fun onChatEnded() {
            // Reports the CHAT_LIBRARY_NOT_FOUND code to the error handler before stopping.
            ServiceProvider.provideErrorHandler(this@UjetChatService)
                    .handleError(UjetErrorCode.CHAT_LIBRARY_NOT_FOUND.errorCode)
            stopSelf()
            UserDataCleaner.invokeCallback()
        }

        override fun onChatUpdated(chat: Chat) {
            // Shows rating and ends the session with resolution "unknown". The ended event takes
            // its message counts from chatStats.
            chatView?.showRating()
            ServiceProvider.provideAppState().endSession(
                    this@UjetChatService.createEvent(
                            UjetEventType.SessionEnded, chat, "unknown"))
            Logger3.logInfo("No chat, stopping the service")
            stopSelf()
            UserDataCleaner.invokeCallback()
        }

        override fun onChatError(virtualAgentConfig: VirtualAgentConfig?) {
            // The config is stored even without a chat, but it is only shown when the poller holds
            // one.
            chatState = virtualAgentConfig
            chatController?.chat?.let { chat ->
                chatView?.showChatEvent(virtualAgentConfig, chat)
            }
        }
    }

    /**
     * The chat identity of the end user, from the chat access token.
     */
    internal var userIdentity: String? = null

    private val transportListener = object : ChatTransportListener<SendableChatMessage> {
        override fun onTransportStateChanged(state: ChatTransportState) {
            when (state) {
                // On connect: calls the screen's onBackPressed, runs the full status update, then
                // enables input. All of this is skipped while there is no chat.
                ChatTransportState.CONNECTED -> {
                    chatController?.chat?.let {
                        chatView?.onBackPressed()
                        updateChatView(it)
                        chatView?.setInputEnabled(true)
                    }
                }
                ChatTransportState.DISCONNECTED -> {
                    chatController?.chat?.let {
                        chatView?.setInputEnabled(false)
                        chatView?.onChatClosed(it)
                    }
                }
                // A transport error finishes the chat with dismissed=true.
                ChatTransportState.ERROR -> endChat(true)
                else -> { }
            }
        }

        override fun onMessageReceived(
                id: String,
                body: String,
                authorIdentity: String,
                date: Date,
                timeInMillis: Long
        ) {
            val parser = messageParser
            // Without a parser, the message is logged as unparsable. With a parser but no
            // userIdentity, the method returns without logging anything.
            val messages = if (parser != null) {
                val userId = userIdentity ?: return
                parser.parseMessage(id, body, authorIdentity, date, timeInMillis, userId)
            } else {
                null
            }

            if (messages == null) {
                Logger3.logInfo("Can't parse chat message: %s", body)
            } else {
                // Null entries are removed before indexing, so sub-indexes run from 0 over the
                // kept messages. Example: [a, null, b] gives a→0 and b→1.
                messages.filterNotNull().forEachIndexed { index, message ->
                    message.assignSubIndex(index)
                    // A dismissed message updates the chat status in place, re-reports the
                    // assignment to the screen, and requests a full refresh. isIgnoredMessage then
                    // keeps it from being published.
                    if (message is ChatDismissedChatMessage) {
                        chatController?.chat?.let { chat ->
                            chatView?.run {
                                chat.setStatus(message.status)
                                onChatAssigned(chat, agentRegistry.agentForCommunication(chat))
                            }
                        }
                        Logger3.logDebug("ChatDismissed message received. Refreshing full chat status")
                        chatController?.refreshChat()
                    }
                    // Messages are published only once userIdentity is known; until then they are
                    // dropped.
                    userIdentity?.let { identity ->
                        if (!isIgnoredMessage(identity, message)) {
                            publishMessages(message)
                        } else {
                            Logger3.logAssert("Ignoring chat message: %s", body)
                        }
                    }
                }
            }
        }

        // Ignores notification messages from the end user's own identity, and every dismissed
        // message. For a non-notification message the cast gives null, which never equals the
        // non-null userId.
        private fun isIgnoredMessage(userId: String, message: ChatMessage): Boolean =
                (userId == (message as? NotificationMessage)?.memberIdentity)
                        || message is ChatDismissedChatMessage

        override fun onMessageSent(chatMessage: SendableChatMessage) {
            chatMessage.run {
                // A message already marked Failed keeps that status even if the transport later
                // reports it sent. It is republished either way so the screen updates.
                if (messageStatus != ChatMessageStatus.Failed) {
                    messageStatus = ChatMessageStatus.Sent
                }
                publishMessages(this)
            }
        }

        override fun onMessageSendFailed(message: SendableChatMessage) {
            message.run {
                messageStatus = ChatMessageStatus.Failed
                publishMessages(this)
            }
        }

        override fun onMemberJoined(identity: String) {
            chatController?.refreshChat()
            // Join is recorded as 1 and leave as 2. applyChat keeps a known agent's join time only
            // while the value is 1.
            agentRegistry.identityCounts[identity] = 1
        }

        override fun onMemberLeft(identity: String) {
            chatController?.refreshChat()
            agentRegistry.identityCounts[identity] = 2
        }

        override fun onTypingStarted(identity: String) {
            userIdentity?.let {
                // Typing by any identity other than the end user calls close on the screen; the
                // end user's own typing is ignored.
                if (it != identity) chatView?.close()
            }
        }

        override fun onTypingEnded(identity: String) {
            userIdentity?.let {
                // The end of another member's typing calls onRetry on the screen.
                if (it != identity) chatView?.onRetry()
            }
        }
    }

    private val pushListener = object : ChatPushManager.ChatPushListener {

        // With no current chat, the id comparison is against null, so every push counts as another
        // chat and is dropped.
        private fun isOtherChat(chatId: Int): Boolean {
            val myChatId = chatController?.chat?.id
            return myChatId != chatId
        }

        private fun isSuppressed(): Boolean {
            return false
        }

        private fun isAppInBackground(): Boolean {
            return !AppInfoUtils.isAppInForeground(this@UjetChatService)
        }

        private fun isChatActivityClosed(): Boolean {
            return !UjetInternal.isAnyActivityRunning(UjetChatActivity::class.java)
        }

        // Requests a refresh, then notifies only when the user cannot see the chat screen: the app
        // is in the background or no chat activity is running.
        override fun onChatAssigned(chatId: Int, pushMessage: String) {
            if (isOtherChat(chatId)) return
            chatController?.refreshChat()
            pushMessage?.run {
                if (isAppInBackground() || isChatActivityClosed() ||
                        isSuppressed()) {
                    notificationManager?.showNotification(100001, pushMessage)
                }
            }
        }

        override fun onChatEnded(chatId: Int, pushMessage: String) {
            // Unlike most handlers here, no refresh is requested.
            if (isOtherChat(chatId)) return
            pushMessage?.run {
                if (isAppInBackground() || isChatActivityClosed() || isSuppressed()) {
                    notificationManager?.showNotification(100001, pushMessage)
                }
            }
        }

        override fun onChatDismissed(chatId: Int, pushMessage: String) {
            if (isOtherChat(chatId)) return
            chatController?.refreshChat()
            pushMessage?.run {
                // Dismissal notifies only when the app is in the background, not merely because
                // the chat activity is closed.
                if (isAppInBackground() || isSuppressed()) {
                    notificationManager?.showNotification(100001, pushMessage)
                }
            }
        }

        override fun onChatTransferred(chatId: Int, agentId: Int) {
            if (isOtherChat(chatId)) return
            // Stores the chat id so that the refresh it triggers marks the chat current in
            // applyChat. An agentId of 0 skips marking the agent identity.
            pendingChatId = chatId
            chatController?.refreshChat()
            if (agentId != 0) {
                agentRegistry.markIdentity("user-$agentId")
            }
        }

        override fun onMessageSent(chatId: Int, message: String) {
            if (isOtherChat(chatId)) return
            chatController?.refreshChat()
            message?.run {
                if (isAppInBackground() || isChatActivityClosed() || isSuppressed()) {
                    notificationManager?.showNotification(100001, this)
                }
            }
        }

        override fun onSmartActionRequest(
            chatId: Int,
            messageTimeToken: Int,
            smartActionType: RequestType,
            pushMessage: String
        ) {
            if (isOtherChat(chatId)) return

            Logger3.logInfo("Received the smart action %s", smartActionType)

            // Only one smart action runs at a time. A request arriving while one is stored is
            // skipped without notifying the server. uploadListener.onUploadFinished clears the
            // stored action.
            localRepository.ongoingSmartAction?.let {
                Logger3.logInfo("Skip %s because %s is in progress", smartActionType, it)
                return
            }

            // Stored before the server is notified, so a second push arriving meanwhile is already
            // skipped.
            localRepository.setOngoingSmartAction(messageTimeToken, smartActionType, true)

            val apiClient = ServiceProvider.provideApiManager(applicationContext)
            SmartActionHelper.notifySmartActionReceived(apiClient, "chats", chatId,
                messageTimeToken)

            chatView?.run {
                // If the screen consumes the action, no notification is posted.
                if (consumeAction(smartActionType)) {
                    return
                }
            }

            if (isAppInBackground() || isChatActivityClosed() || isSuppressed()) {
                pushMessage?.run {
                    notificationManager?.showNotification(100001, this)
                }
            }
        }

        override fun onCustomPush(chatId: Int, pushMessage: String) {
            if (isOtherChat(chatId)) return
            chatController?.refreshChat()
            // Custom pushes notify only while the app is in the background.
            if (isAppInBackground()) {
                notificationManager?.showNotification(100001, pushMessage)
            }
        }

        override fun onChannelCreated(chatId: Int, channelSid: String) {
            if (isOtherChat(chatId)) return
            chatController?.refreshChat()
        }
    }

    private val uploadListener = object : MediaUploader.UploadListener {
        override fun onUploadStarted(mediaFiles: Array<MediaFile>) {
            // Only video, photo and screenshot files become pending messages, each with the next
            // local id; other types are dropped without notice.
            val messages = mediaFiles.mapNotNull { mediaFile ->
                mediaFile.run {
                    when {
                        type == MediaFile.Type.Video -> {
                            VideoChatMessage.createPending(
                                messageIdProvider.counter.incrementAndGet(),
                                Date(),
                                this
                            )
                        }
                        type == MediaFile.Type.Photo || type == MediaFile.Type.Screenshot -> {
                            EndUserPhotoChatMessage.createPending(
                                messageIdProvider.counter.incrementAndGet(),
                                Date(),
                                this
                            )
                        }
                        else -> null
                    }
                }
            }
            publishMessages(*messages.toTypedArray())
        }

        override fun onUploadFinished(successMediaFiles: Array<MediaFile>,
                                      failedMediaFiles: Array<MediaFile>) {
            // Each successful file is matched to its pending message by local id and sent. Files
            // with a null or zero localId, or with no matching message, are skipped.
            successMediaFiles.forEach { mediaFile ->
                val mediaFileId = mediaFile.localId ?: 0
                if (mediaFileId != 0) {
                    chatStats.findMediaMessageByLocalId(mediaFileId)?.let { sendMessage(it) }
                }
            }

            // Messages of failed files are marked Failed and republished together. The ongoing
            // smart action is cleared after every upload batch, whether it succeeded or not.
            val failedMessages = failedMediaFiles.mapNotNull { mediaFile ->
                val mediaFileId = mediaFile.localId ?: 0
                if (mediaFileId != 0) {
                    val message = chatStats.findMediaMessageByLocalId(mediaFileId)
                    message?.messageStatus = ChatMessageStatus.Failed
                    message
                } else {
                    null
                }
            }
            publishMessages(*failedMessages.toTypedArray())
            localRepository.clearOngoingSmartAction()
        }
    }

    private fun endChat(dismissed: Boolean) {
        // Finishes the chat on the server if one exists. Cobrowse, uploads and smart action state
        // are reset even when there is no chat, and the service is not stopped here.
        stopCobrowseSession()
        chatController?.let { controller ->
            controller.chat?.let { chat ->
                val chatId = chat.id
                controller.apiManager.updateChat(chatId, AssignmentStatus.Finished,
                        FinishChatCallback(controller, dismissed, chatId))
            }
        }
        uploadRepository.clearAll()
        SmartActionManager.resetState()
    }

    private fun applyChat(chat: Chat) {
        // Runs on every poller refresh and on chat start.
        localRepository.setChat(chat)
        localRepository.rateRepository.saveChatRating(chat)

        // Keeps the stored join time of an agent that is already known and still joined (value 1);
        // otherwise stamps the current time. Example: agent 5 joined at T with
        // identityCounts["user-5"]=1, so T is kept. After onMemberLeft sets 2, the next refresh
        // stamps now and keeps 2.
        chat.agent?.let { agent ->
            val identity = "user-${agent.id}"
            val knownAgent = agentRegistry.agentsById[identity]
            val status = agentRegistry.identityCounts[identity] ?: 1
            agent.joinTime = if (knownAgent != null && status == 1) knownAgent.joinTime
                    else System.currentTimeMillis()
            agentRegistry.agentsById[identity] = agent
            agentRegistry.identityCounts[identity] = status
        }

        val isChatClosed: Boolean

        var createTransport = false
        // Branches on the ordinal of the chat's AssignmentStatus
        when (chat.chatStatus.ordinal) {
            // Ordinals 0, 1 and 6 need a transport; 3–5 close the chat; any other ordinal only
            // logs.
            0 -> {
                // initialize the Chat client
                createTransport = true
                isChatClosed = false
            }
            1, 6 -> {
                sessionHelper?.onCommunicationStarted(chat)
                createTransport = true
                isChatClosed = false
            }
            3, 4, 5 -> {
                isChatClosed = true
            }
            else -> {
                isChatClosed = false
                Logger3.logInfo("Chat status is ${chat.chatStatus}")
            }
        }

        // Setup the Chat client when needed and available
        if (createTransport && chatTransport == null) {
            // Uses the first registered factory whose transportType matches the chat's
            // providerType. If none matches, nothing is created and a later refresh with a
            // qualifying status tries again.
            val factory = EntryPointFactory.provideEntryPoints(ChatTransportFactory::class.java)
                    .firstOrNull {
                        it.transportType == chat.providerType
                    }
            if (factory == null) {
                Logger3.logError("No chat transport factory found for " +
                        "provider type: ${chat.providerType}, chat id: ${chat.id}")
            } else {
                val fetcher = ChatAccessTokenFetcherImpl(
                    apiManager, chat.id,
                    localRepository, ChatTitleSetter(this@UjetChatService))

                // Without an effective channel id no transport is created; a later refresh
                // retries.
                chat.effectiveChannelId?.let { channelId ->
                    chatTransport = factory.createChatTransport<SendableChatMessage>(this@UjetChatService, channelId,
                        chat.region, transportListener, fetcher, UjetLogger)
                            .also { it.connect() }
                    Logger3.logDebug("Created chat client")
                }
            }
        }

        // Custom data is sent on every refresh while the transport is connected, not just once.
        if (chatTransport?.getState() == ChatTransportState.CONNECTED) {
            badgeUpdater?.sendCustomData(chat)
        }

        // Compared on every refresh; the flag is true only for the refresh that matches a pending
        // transfer.
        isCurrentChat = pendingChatId == chat.id
        if (isCurrentChat) {
            pendingChatId = 0
        }

        // A closed status disconnects the transport, publishes a local ended message carrying the
        // chat's timeout flag, and zeroes the stored wait time and expected connect time. This
        // happens on every refresh that reports a closed status.
        if (isChatClosed) {
            chatTransport?.disconnect()
            val timeout = chat.hasTimeout
            val message = ChatEndedMessage(
                messageIdProvider.counter.incrementAndGet(), Date(),
                timeout, getString(R.string.ujet_chat_notification_ended))
            publishMessages(message)
            localRepository.chatRepository.saveInt("chat_wait_time", 0)
            localRepository.chatRepository.saveExpectedConnectTime(0L)
        }
        // update the view
        updateChatView(chat)
    }

    /**
     * Logs each cobrowse state change with the chat id and forwards the state to the screen.
     */
    override val sessionStateListener = object : Cobrowse.SessionStateListener {
        override fun onSessionStateUpdated(state: Cobrowse.State) {
            Logger3.logInfo("Cobrowse session changed to $state. Chat: ${chatController?.chat?.id}")
            chatView?.setCobrowseState(state)
        }
    }

    private fun publishMessages(vararg chatMessages: ChatMessage) {
        chatMessages.forEach { message ->
            val isNotificationMessage = message is SendableNotificationMessage
            if (!isNotificationMessage) {
                chatStats.addMessageAsync(message)
            }
            if (!hasEndUserMessage && (message is EndUserChatMessage || isNotificationMessage)) {
                hasEndUserMessage = true
            }
            if (!hasAgentMessage && (message is HumanAgentChatMessage
                            || message is VirtualAgentChatMessage
                            || message is VirtualAgentDocumentChatMessage
                            || message is VirtualAgentPhotoChatMessage
                            || message is VirtualAgentVideoChatMessage)) {
                hasAgentMessage = true
            }
            // historyLoaded becomes true once markedAgents holds more than one entry.
            message.senderAgent?.let {
                chatStats.markedAgents.add(it.id)
                chatStats.historyLoaded = chatStats.markedAgents.size > 1
            }
        }

        // Rating becomes possible only after both sides have written, the chat is Assigned,
        // VaAssigned or Finished, and chatStats holds at least 3 messages. Example: in an Assigned
        // chat, an end-user message, an agent reply and one more message turn rating on.
        if (hasEndUserMessage && hasAgentMessage) {
            chatController?.chat?.let {
                when (it.chatStatus) {
                    AssignmentStatus.Assigned,
                    AssignmentStatus.VaAssigned,
                    AssignmentStatus.Finished -> if (3 <= chatStats.chatMessages.size) {
                        localRepository.rateRepository.setRatePossible(true)
                    }
                    else -> { }
                }
            }
        }
        // The screen receives the whole batch, including notification messages that chatStats does
        // not keep.
        chatView?.addMessages(*chatMessages)
    }

    override fun onSessionCodeReceived(sessionCode: String, deviceId: String) {
        // Builds {"code":{"type":"cobrowseCode","data":<code>},"deviceId":<id>} and sends it as a
        // "cobrowseCodeGenerated" notification, without showing it locally.
        val json = JSONObject()
        json.put("code", JSONObject()
            .put("type", "cobrowseCode")
            .put("data", sessionCode))
        json.put("deviceId", deviceId)
        sendMessage(
            SendableNotificationMessage(
                messageIdProvider.counter.incrementAndGet(), Date(),
                "cobrowseCodeGenerated", json))
    }

    private fun createEvent(
        eventType: UjetEventType,
        chat: Chat,
        resolution: String?
    ): ChatConfig {
        // Only SessionEnded carries the message counts, agent display name and resolution. Every
        // other event type sends zeros and nulls in those places.
        return if (eventType == UjetEventType.SessionEnded) {
            ChatConfig(
                EventData(
                    chat.firstMenuId.toString(), chat.firstMenuName, chat.menuNames, null
                ), "chat", chat.id.toString(),
                chat.endUser?.identifier, chatStats.endUserCount, chatStats.humanAgentCount,
                chat.agent?.displayName, resolution, null,
                ujetContext.preferredChannel
            )
        } else {
            ChatConfig(
                EventData(
                    chat.firstMenuId.toString(), chat.firstMenuName, chat.menuNames, null
                ), "chat", chat.id.toString(),
                chat.endUser?.identifier, 0, 0,
                null, null, null,
                ujetContext.preferredChannel
            )
        }
    }
}
