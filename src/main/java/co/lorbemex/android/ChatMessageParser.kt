/*
 * Turns one serialized chat payload into the list of ChatMessage objects that the chat shows.
 * parseMessage deserializes the payload with the injected Serializer, switches on its type, and
 * for most types decides who sent it by comparing senderIdentity with endUserIdentity and then
 * checking for the "virtual_agent" prefix. The end user's own media is looked up in
 * UploadRepository, agent media is wrapped as remote MediaFile objects, agents come from
 * AgentRegistry, the virtual agent and menu names come from the chat held by ChatPoller, and text
 * comes from Android string resources. Most agent and system messages take a fresh id from one
 * shared Counter, while end-user messages keep the localId carried in the payload. endUser must be
 * set before template payloads are parsed, or the fallback name is used.
 */
package co.lorbemex.android

import android.content.Context
import co.lorbemex.android.clean.entity.enduser.EndUser
import co.lorbemex.android.commons.domain.MediaFile
import co.lorbemex.android.commons.domain.chat.message.ChatDismissedChatMessage
import co.lorbemex.android.commons.domain.chat.message.ChatEndedMessage
import co.lorbemex.android.commons.domain.chat.message.ChatMessageContent
import co.lorbemex.android.commons.domain.chat.message.DeflectToEDLButton
import co.lorbemex.android.commons.domain.chat.message.DeflectToEmailButton
import co.lorbemex.android.commons.domain.chat.message.DeflectToVirtualAgentButton
import co.lorbemex.android.commons.domain.chat.message.EndUserChatMessage
import co.lorbemex.android.commons.domain.chat.message.EndUserDocumentChatMessage
import co.lorbemex.android.commons.domain.chat.message.EndUserPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.GreetingChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentDocumentChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.HumanAgentVideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.NotificationMessage
import co.lorbemex.android.commons.domain.chat.message.QuickReplyButton
import co.lorbemex.android.commons.domain.chat.message.TransferFailedMessage
import co.lorbemex.android.commons.domain.chat.message.TransferStartedMessage
import co.lorbemex.android.commons.domain.chat.message.VideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentDocumentChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyButtonsChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyListChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentVideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import co.lorbemex.android.commons.libs.uson.Serializer
import java.util.Date

/**
 * Holds no parsing state of its own apart from endUser; every collaborator is injected and only
 * read, except chatLocalIdGenerator, whose counter is advanced each time a message needs a new
 * local id. Because that counter is shared, the ids handed out here interleave with any other
 * users of the same Counter instance.
 */
internal class ChatMessageParser(
    private val context: Context,
    private val serializer: Serializer,
    private val uploadRepository: UploadRepository,
    private val ujetContext: ContextStore,
    private val agentManager: AgentRegistry,
    private val chatManager: ChatPoller,
    private val chatLocalIdGenerator: Counter
) {

    /**
     * Holds the placeholder spellings that the template branch substitutes.
     */
    companion object {
        /**
         * Both spellings are tried in turn on the same string, so a template that mixes
         * "@{END_USER}" and "{{END_USER}}" has both replaced.
         */
        private val endUserPlaceholders = arrayOf("@{END_USER}", "{{END_USER}}")
    }

    /**
     * Set from outside and read only by the "text_template"/"markdown_template" branch; while it
     * is null, or its displayName is null, placeholders become the literal "Customer".
     */
    var endUser: EndUser? = null

    /**
     * Returns null when the payload does not deserialize, has no type, has an unknown type, or
     * lacks a part its type needs (buttons, media, document). A non-null list usually holds one or
     * two messages, can hold a single null for unhandled notification events, and can be empty in
     * some escalation-deflection paths. Every `return` inside the let lambda is a non-local return
     * from parseMessage itself, because let is inline.
     */
    @Suppress("LongMethod", "ComplexMethod", "ReturnCount")
    fun parseMessage(
        sid: String,
        message: String,
        senderIdentity: String,
        timestamp: Date,
        index: Long,
        endUserIdentity: String
    ): List<ChatMessage?>? = serializer.deserialize(message, ChatMessageContent::class.java)?.let {
        // A payload without a type is rejected outright. Sender checks below compare
        // endUserIdentity against senderIdentity, so an end user whose identity happens to start
        // with "virtual_agent" is still treated as the end user, because that match is tested
        // first.
        when (it.type ?: return null) {
            "sticky_button" -> {
                // mapNotNull drops any button QuickReplyButton.fromJson cannot build, so a payload
                // with three buttons where one is malformed yields a message with two. Only a
                // missing buttons field aborts the parse; an empty array still produces a message
                // with no buttons.
                val buttons = it.buttons?.mapNotNull { jsonButton ->
                    QuickReplyButton.fromJson(jsonButton)
                } ?: return null

                // Sticky buttons are always attributed to the current chat's virtual agent,
                // whatever senderIdentity says; virtualAgent is null when ChatPoller holds no
                // chat.
                return listOf(
                    VirtualAgentQuickReplyButtonsChatMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        body = it.title,
                        timestamp = timestamp,
                        quickReplyButtons = buttons,
                        virtualAgent = chatManager.chat?.virtualAgent,
                        messageIndex = index
                    )
                )
            }
            "markdown", "text" -> listOf(
                when (endUserIdentity) {
                    // The end user's own text reuses the payload's localId instead of drawing from
                    // the counter.
                    senderIdentity -> EndUserChatMessage.createSent(
                        localId = it.localId,
                        sid = sid,
                        timestamp = timestamp,
                        message = it.content,
                        messageIndex = index
                    )
                    else -> when {
                        // Any identity beginning with "virtual_agent" is treated as the virtual
                        // agent, and the message is attributed to whichever virtual agent the
                        // current chat reports, not looked up by identity.
                        senderIdentity.startsWith("virtual_agent") -> {
                            // Null when there is no current chat or it has no virtual agent; the
                            // message is still built with a null agent.
                            val virtualAgent = chatManager.chat?.virtualAgent
                            // The raw content is passed through unchanged; this branch serves both
                            // "markdown" and "text" payloads.
                            VirtualAgentChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                timestamp = timestamp,
                                rawMessage = it.content,
                                virtualAgent = virtualAgent,
                                messageIndex = index
                            )
                        }
                        else -> {
                            // An identity missing from agentsById gives a null agent, and the
                            // message is still produced rather than dropped.
                            val agent = agentManager.agentsById[senderIdentity]
                            // Human-agent text takes a fresh id from the shared counter.
                            HumanAgentChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                timestamp = timestamp,
                                rawMessage = it.content,
                                agent = agent,
                                messageIndex = index
                            )
                        }
                    }
                }
            )
            "video" -> when (endUserIdentity) {
                // A video the end user sent is matched to the local upload record by mediaId
                // rather than rebuilt from a URL.
                senderIdentity -> {
                    // If the upload record cannot be found (for example it was never stored
                    // locally), the whole parse returns null and the video is not shown.
                    val mediaFile = uploadRepository.findByMediaId(
                        it.mediaId
                    ) ?: return null

                    // Only the video message is produced for the end user; the payload's title is
                    // not shown.
                    listOf(
                        VideoChatMessage.createSent(
                            localId = it.localId,
                            sid = sid,
                            timestamp = timestamp,
                            mediaFile = mediaFile,
                            messageIndex = index
                        )
                    )
                }
                else -> when {
                    // Agent videos become two messages: a text bubble carrying the payload title,
                    // followed by the video itself.
                    senderIdentity.startsWith("virtual_agent") -> {
                        // A virtual-agent video payload without a video object aborts the whole
                        // parse with null, so the title is not shown either.
                        val video = it.video ?: return null

                        // Builds a remote, already-uploaded media record from the payload's URL
                        // and file name; the first argument is 0 here, while the document branch
                        // passes the payload localId.
                        val mediaFile = MediaFile.createRemote(
                            0,
                            type = MediaFile.Type.Video,
                            status = MediaFile.Status.Uploaded,
                            filename = video.getFileName(),
                            url = video.url
                        )

                        // Read once so that the title bubble and the video message share the same
                        // virtual-agent reference.
                        val virtualAgent = chatManager.chat?.virtualAgent

                        // The title bubble takes a counter id, but
                        // VirtualAgentVideoChatMessage.createSent is given no localId here, so the
                        // counter advances by one for this pair; the photo branch advances it by
                        // two.
                        listOf(
                            VirtualAgentChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                rawMessage = it.title,
                                timestamp = timestamp,
                                virtualAgent = virtualAgent,
                                messageIndex = index
                            ),
                            VirtualAgentVideoChatMessage.createSent(
                                timestamp = timestamp,
                                sid = sid,
                                mediaFile = mediaFile,
                                virtualAgent = virtualAgent,
                                messageIndex = index
                            )
                        )
                    }
                    else -> {
                        // Human-agent video follows the same shape as the virtual-agent case; a
                        // missing video object returns null.
                        val video = it.video ?: return null

                        // Same remote media record as the virtual-agent branch: zero first
                        // argument, Uploaded status, payload URL.
                        val mediaFile = MediaFile.createRemote(
                            0,
                            type = MediaFile.Type.Video,
                            status = MediaFile.Status.Uploaded,
                            filename = video.getFileName(),
                            url = video.url
                        )

                        // May be null if the sender is not in agentsById; both messages then carry
                        // a null agent.
                        val agent = agentManager.agentsById[senderIdentity]

                        // The title bubble comes first, then the video; only the first draws a
                        // counter id.
                        listOf(
                            HumanAgentChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                rawMessage = it.title,
                                timestamp = timestamp,
                                agent = agent,
                                messageIndex = index
                            ),
                            HumanAgentVideoChatMessage.createSent(
                                timestamp = timestamp,
                                sid = sid,
                                mediaFile = mediaFile,
                                agent = agent,
                                messageIndex = index
                            )
                        )
                    }
                }
            }
            "image", "photo" -> when (endUserIdentity) {
                // "image" and "photo" are handled identically, and an end-user photo is resolved
                // from local uploads exactly like an end-user video.
                senderIdentity -> {
                    // A miss in the upload repository drops the photo by returning null for the
                    // whole parse.
                    val mediaFile = uploadRepository.findByMediaId(
                        it.mediaId
                    ) ?: return null

                    // The payload localId is reused so this message carries the id chosen when the
                    // photo was sent.
                    listOf(
                        EndUserPhotoChatMessage.createSent(
                            localId = it.localId,
                            sid = sid,
                            timestamp = timestamp,
                            mediaFile = mediaFile,
                            messageIndex = index
                        )
                    )
                }
                else -> when {
                    // Virtual-agent photos produce a title bubble plus the photo, each taking its
                    // own counter id, so the counter advances by two.
                    senderIdentity.startsWith("virtual_agent") -> {
                        // Read before the image check, so the chat is consulted even when the
                        // parse then returns null.
                        val virtualAgent = chatManager.chat?.virtualAgent
                        // No image object means nothing can be shown and parseMessage returns
                        // null.
                        val image = it.image ?: return null

                        // Photo type with Uploaded status: the file is treated as already hosted
                        // at image.url.
                        val mediaFile = MediaFile.createRemote(
                            0,
                            type = MediaFile.Type.Photo,
                            status = MediaFile.Status.Uploaded,
                            filename = image.getFileName(),
                            url = image.url
                        )

                        // Order matters for display: text bubble first, then the photo. For
                        // example, with the counter at 10 the bubble gets 11 and the photo 12.
                        listOf(
                            VirtualAgentChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                rawMessage = it.title,
                                timestamp = timestamp,
                                virtualAgent = virtualAgent,
                                messageIndex = index
                            ),
                            VirtualAgentPhotoChatMessage.createSent(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                timestamp = timestamp,
                                mediaFile = mediaFile,
                                virtualAgent = virtualAgent,
                                messageIndex = index
                            )
                        )
                    }
                    else -> {
                        // Human-agent sender lookup; an unknown identity yields null and the
                        // messages are still built.
                        val sender = agentManager.agentsById[senderIdentity]
                        // A human-agent photo payload without an image returns null.
                        val image = it.image ?: return null

                        // Same remote-photo construction as the virtual-agent branch.
                        val mediaFile = MediaFile.createRemote(
                            0,
                            type = MediaFile.Type.Photo,
                            status = MediaFile.Status.Uploaded,
                            filename = image.getFileName(),
                            url = image.url
                        )

                        // Two messages with two fresh counter ids, title bubble first.
                        listOf(
                            HumanAgentChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                rawMessage = it.title,
                                timestamp = timestamp,
                                agent = sender,
                                messageIndex = index
                            ),
                            HumanAgentPhotoChatMessage.createSent(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                timestamp = timestamp,
                                mediaFile = mediaFile,
                                agent = sender,
                                messageIndex = index
                            )
                        )
                    }
                }
            }
            "document" -> {
                // The document object is required for every sender; without it the parse returns
                // null before any sender check.
                val document = it.document ?: return null

                // Unlike the photo and video branches, the document's file type comes from the
                // payload and the payload localId is passed as the first argument; the media
                // record is built once and shared by whichever sender branch runs.
                val mediaFile = MediaFile.createRemote(
                    it.localId,
                    type = document.fileType,
                    status = MediaFile.Status.Uploaded,
                    filename = document.getFileName(),
                    url = document.url
                )

                // Sender classification here uses the same three-way order as the other media
                // types.
                when (endUserIdentity) {
                    // The end user's document is not looked up in UploadRepository; it is shown
                    // from the remote record built above.
                    senderIdentity -> listOf(
                        EndUserDocumentChatMessage.createSent(
                            localId = it.localId,
                            sid = sid,
                            timestamp = timestamp,
                            mediaFile = mediaFile,
                            messageIndex = index
                        )
                    )
                    else -> when {
                        // Virtual-agent documents produce a title bubble plus the document.
                        senderIdentity.startsWith("virtual_agent") -> {
                            // The current chat's virtual agent, possibly null.
                            val agent = chatManager.chat?.virtualAgent

                            // Both messages reuse the payload localId, so neither advances the
                            // shared counter and the two share one id value.
                            listOf(
                                VirtualAgentChatMessage(
                                    localId = it.localId,
                                    sid = sid,
                                    rawMessage = it.title,
                                    timestamp = timestamp,
                                    virtualAgent = agent,
                                    messageIndex = index
                                ),
                                VirtualAgentDocumentChatMessage.createSent(
                                    localId = it.localId,
                                    sid = sid,
                                    timestamp = timestamp,
                                    mediaFile = mediaFile,
                                    virtualAgent = agent,
                                    messageIndex = index
                                )
                            )
                        }
                        else -> {
                            // Human sender lookup by identity; null when not registered.
                            val sender = agentManager.agentsById[senderIdentity]

                            // As in the virtual-agent case, both messages carry the payload
                            // localId rather than counter ids.
                            listOf(
                                HumanAgentChatMessage(
                                    localId = it.localId,
                                    sid = sid,
                                    rawMessage = it.title,
                                    timestamp = timestamp,
                                    agent = sender,
                                    messageIndex = index
                                ),
                                HumanAgentDocumentChatMessage.createSent(
                                    localId = it.localId,
                                    sid = sid,
                                    timestamp = timestamp,
                                    mediaFile = mediaFile,
                                    agent = sender,
                                    messageIndex = index
                                )
                            )
                        }
                    }
                }
            }
            // Unhandled events yield a list holding a single null entry
            "noti" -> listOf(
                when (it.event) {
                    "escalationStarted" -> {
                        // Five escalation reasons share one generic escalation string and
                        // "payload_failure" has its own; any other reason maps to null, which
                        // yields a list holding a single null.
                        val message = when (it.escalationReason) {
                            "by_end_user_ask", "by_end_user_message", "by_virtual_agent",
                            "unknown", "could_not_resume" -> context.getString(
                                R.string.ujet_chat_notification_va_escalation
                            )
                            "payload_failure" -> context.getString(
                                R.string.ujet_chat_va_payload_failure
                            )
                            else -> null
                        }

                        // A NotificationMessage, and a counter id, is produced only when a reason
                        // string was found.
                        message?.let { escalationMessage ->
                            NotificationMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                timestamp = timestamp,
                                message = escalationMessage,
                                memberIdentity = it.memberIdentity,
                                messageIndex = index
                            )
                        }
                    }
                    "transferAccepted", "escalationAccepted" ->
                        NotificationMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            message = String.format(
                                context.getString(R.string.ujet_chat_notification_agent_joined),
                                (it.toAgent ?: it.toVirtualAgent)?.displayName
                            ),
                            memberIdentity = it.memberIdentity,
                            messageIndex = index
                        )
                    "memberLeft" -> NotificationMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            message = String.format(
                                context.getString(R.string.ujet_chat_notification_agent_left),
                                it.memberName
                            ),
                            memberIdentity = it.memberIdentity,
                            messageIndex = index
                    )
                    "chatDismissed" -> ChatDismissedChatMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            messageIndex = index,
                            status = it.status
                    )
                    "chatEnded" -> ChatEndedMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        timeout = it.timeout,
                        message = context.getString(R.string.ujet_chat_notification_ended),
                        messageIndex = index
                    )
                    "transferStarted" -> TransferStartedMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = String.format(
                            context.getString(R.string.ujet_chat_notification_transfer_start),
                            it.agent?.displayName
                        ),
                        messageIndex = index
                    )
                    "transferFailed" -> TransferFailedMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        messageIndex = index
                    )
                    "escalationFailed" -> NotificationMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            message = context.getString(
                                R.string.ujet_chat_notification_va_escalation_failed
                            ),
                            memberIdentity = it.memberIdentity,
                            messageIndex = index
                    )
                    "verificationRequested" -> NotificationMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            message = context.getString(
                                R.string.ujet_chat_notification_verification
                            ),
                            memberIdentity = it.memberIdentity,
                            messageIndex = index
                    )
                    "photoRequested" -> NotificationMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            message = context.getString(
                                R.string.ujet_chat_notification_photo_requested
                            ),
                            memberIdentity = it.memberIdentity,
                            messageIndex = index
                    )
                    "videoRequested" -> NotificationMessage(
                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                            sid = sid,
                            timestamp = timestamp,
                            message = context.getString(
                                R.string.ujet_chat_notification_video_requested
                            ),
                            memberIdentity = it.memberIdentity,
                            messageIndex = index
                    )
                    "escalationDeflected" -> if (it.deflection?.type != "after_hours" &&
                        it.deflection?.type != "over_capacity"
                    ) {
                        // Deflection types other than "after_hours" and "over_capacity", including
                        // a missing deflection, produce no message here.
                        null
                    } else {
                        // Read before the sender check, so it is available to every message built
                        // below.
                        val virtualAgent = chatManager.chat?.virtualAgent

                        // Only deflections sent by a virtual agent with an escalationId are turned
                        // into buttons; any other sender, or a missing escalationId, falls to the
                        // logged warning below.
                        if (senderIdentity.startsWith("virtual_agent") && it.escalationId != null) {
                            // The body text depends on the deflection type: after-hours uses a
                            // fixed string, over-capacity includes an estimated wait in minutes.
                            val message = if (it.deflection?.type == "after_hours") {
                                // Handle after hours deflection scenario
                                if (it.deflection?.options == null) {
                                    // With no options there is nothing to offer, so parseMessage
                                    // returns at once with a single virtual-agent text message and
                                    // skips building any buttons.
                                    return listOf(
                                        VirtualAgentChatMessage(
                                            localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                            sid = sid,
                                            rawMessage = context.getString(
                                                R.string.ujet_chat_va_payload_failure_no_deflection
                                            ),
                                            timestamp = timestamp,
                                            virtualAgent = virtualAgent,
                                            messageIndex = index
                                        )
                                    )
                                }

                                // After-hours body text when options are present.
                                context.getString(R.string.ujet_chat_va_after_hours_deflect)
                            } else {
                                // A null estimate counts as 0; integer division then floors to
                                // whole minutes and coerceAtLeast keeps it at one or more. For
                                // example, 150 gives 2, 59 gives 0 which becomes 1, and a null
                                // estimate becomes 1.
                                val waitTimeMin =
                                    ((it.deflection?.waitEstimation ?: 0) / 60).coerceAtLeast(1)

                                // The minute count fills the resource's format argument.
                                context.getString(
                                    R.string.ujet_chat_va_overcap_deflect,
                                    waitTimeMin
                                )
                            }

                            // Buttons are collected in display order: email first if offered, then
                            // each external link, then always the continue-with-virtual-agent
                            // button last.
                            val buttons = mutableListOf<QuickReplyButton>()

                            // Only an explicit true adds the email button; false or a missing
                            // options object skips it.
                            if (it.deflection?.options?.email == true) {
                                // Label from resources; the button carries the deflection type,
                                // the chat's menu names and the escalation id.
                                val buttonLabel = context.getString(R.string.ujet_chat_va_continue_email)
                                // Unlike the per-link skips below, this elvis returns an empty
                                // list from parseMessage, discarding the whole message rather than
                                // one button.
                                val buttonType = it.deflection?.type ?: return emptyList()
                                // menuNames may be null when there is no current chat, and the
                                // button is still added with a null menu path.
                                val menuNames = chatManager.chat?.menuNames
                                // Same rule: a null escalationId here ends the parse with an empty
                                // list.
                                val escalationId = it.escalationId ?: return emptyList()

                                // The email button is added before any external links, so it
                                // appears first.
                                buttons.add(
                                    DeflectToEmailButton(
                                        title = buttonLabel,
                                        deflectionType = buttonType,
                                        menuPath = menuNames,
                                        escalationId = escalationId
                                    )
                                )
                            }

                            // External links are offered only when the link block is explicitly
                            // enabled.
                            if (it.deflection?.options?.externalDeflectionLink?.enabled == true) {
                                // Each rendered link becomes one button; a link missing its
                                // display name or URL is skipped via return@forEach, and the
                                // remaining links are still processed.
                                it.deflection?.options?.externalDeflectionLink?.deflectionLinkRendered
                                    ?.forEach { deflectionLinks ->
                                        val buttonLabel =
                                            deflectionLinks.displayName ?: return@forEach
                                        // A missing deflection type also skips just this link, not
                                        // the message.
                                        val buttonType =
                                            it.deflection?.type ?: return@forEach
                                        // The URL is required because it is what the button opens;
                                        // without it the link is skipped.
                                        val deflectLink =
                                            deflectionLinks.url ?: return@forEach

                                        // The label, the deflection type and the URL are passed
                                        // positionally in that order.
                                        buttons.add(
                                            DeflectToEDLButton(
                                                buttonLabel,
                                                buttonType,
                                                deflectLink
                                            )
                                        )
                                    }
                            }

                            // The virtual-agent button is always appended, so a deflection message
                            // offers at least this one choice; a null escalationId here would
                            // return an empty list for the whole parse.
                            buttons.add(
                                DeflectToVirtualAgentButton(
                                    context.getString(
                                        R.string.ujet_chat_va_continue_va
                                    ),
                                    it.escalationId
                                        ?: return emptyList()
                                )
                            )

                            // The assembled body and buttons become one list message that takes a
                            // single counter id.
                            VirtualAgentQuickReplyListChatMessage(
                                localId = chatLocalIdGenerator.counter.incrementAndGet(),
                                sid = sid,
                                body = message,
                                timestamp = timestamp,
                                quickReplyButtons = buttons,
                                virtualAgent = virtualAgent,
                                messageIndex = index
                            )
                        } else {
                            // Logs the whole deserialized content so unhandled deflections can be
                            // inspected.
                            logWarning("escalationDeflected not handled: $it")

                            // The unhandled deflection becomes the single null entry in the
                            // returned list.
                            null
                        }
                    }
                    "screenshotRequested" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = context.getString(
                            R.string.ujet_chat_notification_screenshot_requested
                        ),
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    "cobrowseRequestedFromAgent" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = String.format(
                            context.getString(R.string.ujet_chat_notification_cobrowse_session_request_received),
                            it.agent?.name
                        ),
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    "cobrowseRequestedFromEndUser" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = context.getString(
                            R.string.ujet_chat_notification_cobrowse_session_request_sent
                        ),
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    "cobrowseStarted" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = context.getString(
                            R.string.ujet_chat_notification_cobrowse_session_started
                        ),
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    "cobrowseFailed" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = context.getString(
                            R.string.ujet_chat_notification_cobrowse_session_failed
                        ),
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    "cobrowseEnded" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = context.getString(
                            R.string.ujet_chat_notification_cobrowse_session_ended
                        ),
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    "custom" -> NotificationMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        timestamp = timestamp,
                        message = it.content,
                        memberIdentity = it.memberIdentity,
                        messageIndex = index
                    )
                    else -> null
                }
            )
            "inline_button" -> {
                // Same button parsing as "sticky_button": malformed buttons are dropped, and only
                // a missing buttons field returns null.
                val buttons = it.buttons?.mapNotNull { jsonButton ->
                    QuickReplyButton.fromJson(jsonButton)
                } ?: return null

                // Inline buttons become a list-style quick-reply message rather than the
                // sticky-button variant, again attributed to the current chat's virtual agent.
                return listOf(
                    VirtualAgentQuickReplyListChatMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        body = it.title,
                        timestamp = timestamp,
                        quickReplyButtons = buttons,
                        virtualAgent = chatManager.chat?.virtualAgent,
                        messageIndex = index
                    )
                )
            }
            "text_template", "markdown_template" -> {
                // Placeholders are replaced by the end user's display name
                var responseMessage = it.content
                // Falls back to the literal "Customer" when endUser or its displayName is null, so
                // placeholders are never left unreplaced.
                val endUserDisplayName = endUser?.displayName ?: "Customer"

                // Contextual greeting override from custom data.
                ujetContext.customData?.data?.get("external_chat_transfer")?.get("greeting_override")
                    ?.let { customDataGreetingOverride ->
                        responseMessage = customDataGreetingOverride.toString()
                    }
                // The greeting override replaces the payload content before substitution, so
                // placeholders in the override are filled in too. String.replace already replaces
                // every occurrence, so each placeholder is replaced in a single pass.
                endUserPlaceholders.forEach { endUserPlaceholder ->
                    if (responseMessage.contains(endUserPlaceholder)) {
                        // Each placeholder spelling is replaced on its own pass. For example, "Hi
                        // {{END_USER}}" with display name Ana becomes "Hi Ana", while
                        // "@{END_USER}" is left as is if it does not occur.
                        responseMessage = responseMessage.replace(
                            endUserPlaceholder,
                            endUserDisplayName
                        )
                    }
                }

                // Template payloads always produce exactly one greeting message with a fresh
                // counter id, whatever the sender identity.
                return listOf(
                    GreetingChatMessage(
                        localId = chatLocalIdGenerator.counter.incrementAndGet(),
                        sid = sid,
                        message = responseMessage,
                        timestamp = timestamp,
                        messageIndex = index
                    )
                )
            }
            else -> return null
        }
    }
}
