/*
 * Turns a MessageList into ListView rows for a chat screen, binding a layout and styles that
 * depend on each message's concrete class. getView branches on the message type and relies on
 * shared helpers for avatars, agent names, timestamps, send status, documents, images and
 * link-aware text. updateMessageEdges splits consecutive messages into groups by sender and a
 * three-minute window. It stores each row's START and END boundaries in messageEdges, which
 * getView reads to decide whether a row shows its header and its timestamp. onComplete must run
 * after messages changes, so the edges match the list before notifyDataSetChanged redraws it.
 * Quick reply, resend and chat-ended clicks go to the optional listener.
 */
package co.lorbemex.android

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import co.lorbemex.android.commons.domain.agent.Agent
import co.lorbemex.android.commons.domain.chat.message.ChatEndedMessage
import co.lorbemex.android.commons.domain.chat.message.ChatMessageStatus
import co.lorbemex.android.commons.domain.chat.message.DocumentChatMessage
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
import co.lorbemex.android.commons.domain.chat.message.TransferStartedMessage
import co.lorbemex.android.commons.domain.chat.message.VideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentDocumentChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentPhotoChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyButtonsChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentQuickReplyListChatMessage
import co.lorbemex.android.commons.domain.chat.message.VirtualAgentVideoChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.ChatMessage
import co.lorbemex.android.commons.domain.chat.message.base.SendableChatMessage
import co.lorbemex.android.commons.extensions.getValueOrDefault
import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions.Companion.QuickReplyButtonsStyle
import co.lorbemex.android.modulemanager.common.ui.domain.AgentMessageStyle
import co.lorbemex.android.ui.button.FancyButton
import co.lorbemex.android.ui.style.UjetStyle
import co.lorbemex.android.ui.style.UjetViewStyler
import co.lorbemex.android.ui.util.StyleUtil
import com.google.android.material.button.MaterialButton
import cx.ujet.android.markdown.widgets.MarkdownTextView
import markdown.RegexReplacer
import android.graphics.Outline
import android.view.ViewOutlineProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.reflect.KClass

/**
 * [ListAdapter] for chat messages.
 */
internal class ChatAdapter(
    private val context: Context,
    private val ujetStyle: UjetStyle
) : BaseAdapter(), Listener {

    /**
     * Style options are read through this provider on every bind, not copied here, so each getView
     * call uses whatever chat styles the configuration holds at that moment.
     */
    private val stylesProvider = ServiceProvider.provideConfiguration()
    /**
     * These five ids set how many quick reply buttons a virtual agent row can show:
     * createVirtualAgentView takes at most this many buttons and maps the button at index i to the
     * id at index i.
     */
    private val inlineButtonIds =
        listOf(
            R.id.inline_button_1,
            R.id.inline_button_2,
            R.id.inline_button_3,
            R.id.inline_button_4,
            R.id.inline_button_5
        )

    /**
     * Maps list position to the group boundaries found by updateMessageEdges. START marks the
     * first message of a group (header shown) and END the last (timestamp shown). A position with
     * no entry is treated in getView as both START and END.
     */
    private val messageEdges = LinkedHashMap<Int, EnumSet<Boundary>>()

    /**
     * Assigning a new list does not recompute messageEdges or refresh the view; only onComplete
     * does both.
     */
    var messages: MessageList? = null

    /**
     * Tri-state resend switch read by bindSendStatus. Only false turns a message still in Sending
     * into Failed, and only true lets the resend button act; null does neither.
     */
    var canResend: Boolean? = null

    /**
     * Shared across instances because the type ids must stay fixed for ListView's recycling of
     * convertView by view type.
     */
    companion object {
        /**
         * Maps the exact runtime class of a message to a view type id. The three virtual agent
         * text classes share id 5 because they use the same layout. The map has 16 entries, so a
         * class missing from it gets type 16 from getItemViewType, and getViewTypeCount returns 17
         * so that every id used, 0 to 13 and 16, stays below the count.
         */
        val messageTypeIds: HashMap<KClass<out ChatMessage>, Int> = hashMapOf(
            HumanAgentChatMessage::class to 0,
            EndUserChatMessage::class to 1,
            GreetingChatMessage::class to 2,
            EndUserPhotoChatMessage::class to 3,
            VideoChatMessage::class to 4,
            VirtualAgentChatMessage::class to 5,
            VirtualAgentQuickReplyListChatMessage::class to 5,
            VirtualAgentQuickReplyButtonsChatMessage::class to 5,
            EndUserDocumentChatMessage::class to 6,
            HumanAgentDocumentChatMessage::class to 7,
            VirtualAgentDocumentChatMessage::class to 8,
            VirtualAgentPhotoChatMessage::class to 9,
            ChatEndedMessage::class to 10,
            HumanAgentPhotoChatMessage::class to 11,
            HumanAgentVideoChatMessage::class to 12,
            VirtualAgentVideoChatMessage::class to 13
        )
    }

    // Pixel sizes of the dimension resources used while binding views
    private val dimenCache = mapOf(
        R.dimen.ujet_chat_message_avatar_size_half to
            context.resources.getDimensionPixelSize(R.dimen.ujet_chat_message_avatar_size_half),
        R.dimen.ujet_chat_message_padding to
            context.resources.getDimensionPixelSize(R.dimen.ujet_chat_message_padding),
        R.dimen.ujet_chat_corner_radius to
            context.resources.getDimensionPixelSize(R.dimen.ujet_chat_corner_radius)
    )

    /**
     * Returns 0 for any resource id that is not among the three dimensions read into dimenCache at
     * construction; other dimensions, such as the full avatar size, are read from resources
     * directly.
     */
    private fun getCachedDimen(resId: Int): Int = dimenCache[resId] ?: 0

    /**
     * Uses the message's localId as the row id. Falls back to 0 when the position has no message
     * or the message has no localId, so such rows share the same id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position)?.localId?.toLong() ?: 0L
    }

    /**
     * Returns null instead of throwing when position is at or past the count or when messages is
     * null, so callers can pass any non-negative position.
     */
    override fun getItem(position: Int): ChatMessage? {
        if (position < (messages?.count ?: 0)) {
            return messages?.getMessage(position)
        }
        return null
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    override fun getCount(): Int {
        // Zero while messages is null, so an adapter without a list shows no rows.
        return messages?.count ?: 0
    }

    /**
     * The type is looked up by exact class, not by `is`, so a subclass that is not a key falls
     * through to the catch-all id even if getView has a branch for its parent type.
     */
    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        // The map lookup returns null for an unmapped class and getItem returns null for a missing
        // position; both end up at messageTypeIds.size, which is 16.
        return message?.let {
            messageTypeIds[it::class]
        } ?: messageTypeIds.size
    }

    /**
     * One more than the map size, to cover the catch-all type used for notifications, transfer
     * messages, unknown classes and missing positions.
     */
    override fun getViewTypeCount(): Int {
        return messageTypeIds.size + 1
    }

    /**
     * Each branch inflates or reuses a layout, applies either the default or the configured bubble
     * style, and binds content. A reused convertView keeps every property set by an earlier bind,
     * which is why branches set visibility and listeners in both states instead of only the
     * non-default one.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val message = getItem(position)
        // A missing entry defaults to true, so before the first onComplete, or for a position
        // skipped by updateMessageEdges, every row shows its header.
        val hasHeader = messageEdges[position]?.contains(Boundary.START) ?: true
        // Same default as hasHeader: a position with no stored edges always shows its timestamp.
        val hasTimestamp = messageEdges[position]?.contains(Boundary.END) ?: true
        // Branch order matters because `is` also matches subclasses; the first branch whose type
        // matches the message is the one that binds it.
        val view = when (message) {
            is EndUserChatMessage -> {
                // End-user text bubble: avatar on the end side, consumer bubble styles, markdown
                // text and the send-failure controls.
                val layout =
                    inflateLayout(convertView, R.layout.ujet_view_chat_message_end_user, parent)

                // Runs first so the avatar visibility and the container margin it may set are in
                // place before the bubble styling below.
                bindEndUserAvatar(layout, hasHeader)

                // May be null at any level, and every style call below receives null members, so
                // the default look is used when no consumer bubble style is configured.
                val consumerMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.consumerMessageBubbles

                val mainContainer = layout.findViewById<View>(R.id.main_container) as LinearLayout
                // Fixed paddings of 18dp on each side and 12dp at the bottom, set on every bind so
                // a recycled row does not keep other values.
                mainContainer.setPaddingRelative(
                    ujetStyle.dpToPx(18f).toInt(), 0,
                    ujetStyle.dpToPx(18f).toInt(), ujetStyle.dpToPx(12f).toInt()
                )

                val messageContainer = layout.findViewById<View>(R.id.chat_contents_container) as LinearLayout
                val message2 = layout.findViewById<View>(R.id.message) as MarkdownTextView
                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_end_user
                )
                // The 55dp start margin keeps end-user bubbles away from the start edge, which
                // leaves room on the opposite side from agent bubbles.
                val layoutParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = ujetStyle.dpToPx(55f).toInt()
                }

                // The default drawable and the end-user top bubble colour are passed as the
                // fallback. The returned flag tells whether a chat bubble style was applied, and
                // it decides below whether extra padding is added inside the border.
                val isChatBubbleAvailable = StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    messageContainer,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatEndUserMessageTopBubbleColor,
                    layoutParam
                )

                // Base text and link colours are applied before the configured font and
                // background, so those configured values override them.
                UjetViewStyler.styleLocalChatText(ujetStyle, message2)
                UjetViewStyler.styleLocalChatLinkText(ujetStyle, message2)

                // Setup markdown to render as HTML.
                setMessageText(message2, message.message, true)

                // A null font leaves the typeface set by UjetViewStyler in place.
                StyleUtil.updateFontStyle(context, message2, consumerMessageBubbles?.font)

                StyleUtil.updateBackgroundStyle(
                    message2,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border
                )

                // Border padding is added only when applyDefaultStyle reported no bubble. It is
                // added to the current padding, not set outright.
                if (!isChatBubbleAvailable) {
                    // Derived from the configured corner radius and border width; a null result
                    // adds nothing.
                    val messagePadding = StyleUtil
                        .getTextPaddingWithInBorder(
                            consumerMessageBubbles?.cornerRadius,
                            consumerMessageBubbles?.border?.width
                        ) ?: 0

                    message2.setPaddingRelative(
                        message2.paddingStart + messagePadding,
                        message2.paddingTop + messagePadding,
                        message2.paddingEnd + messagePadding,
                        message2.paddingBottom + messagePadding
                    )
                }

                // Shown only when this row ends its group; otherwise the timestamp view is GONE.
                bindTimestamp(layout, message, hasTimestamp)

                // Both views come from the end-user layout and are needed by bindSendStatus to
                // show or hide the resend controls.
                val sendFailedBtn = layout.findViewById<ImageButton>(R.id.btn_send_failed)
                val sendStatus = layout.findViewById<TextView>(R.id.resend_message)
                bindSendStatus(message, sendFailedBtn, sendStatus)

                layout
            }
            is EndUserDocumentChatMessage -> {
                // End-user document row: a tappable container with the file name and icon, styled
                // with the consumer bubble options.
                val view =
                    inflateLayout(
                        convertView, R.layout.ujet_view_chat_message_end_user_document, parent
                    )

                bindEndUserAvatar(view, hasHeader)

                // This container is both the styled bubble and the click target that bindDocument
                // sets up to open the file.
                val documentContainer = view.findViewById<View>(R.id.document_container)

                val consumerMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.consumerMessageBubbles

                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_end_user
                )
                // RelativeLayout params here, unlike the text branch, because the document layout
                // places its container inside a RelativeLayout; 55dp again pushes the bubble away
                // from the start edge.
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    marginStart = ujetStyle.dpToPx(55f).toInt()
                }

                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    documentContainer,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatEndUserMessageTopBubbleColor,
                    layoutParams,
                )

                StyleUtil.updateBackgroundStyle(
                    documentContainer,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border
                )

                // Named docIcon but it is the file name text view; it gets the local-chat text
                // colour before bindDocument sets its text.
                val docIcon = view.findViewById<TextView>(R.id.file_name)

                UjetViewStyler.styleLocalChatText(ujetStyle, docIcon)

                val sendFailedBtn = view.findViewById<ImageButton>(R.id.btn_send_failed)
                val sendingStatus = view.findViewById<TextView>(R.id.resend_message)
                // The status is bound before bindDocument, which also binds the timestamp and
                // agent name for this row.
                bindSendStatus(message, sendFailedBtn, sendingStatus)

                // A null agent name is passed for end-user documents; bindAgentName only acts if
                // the layout has an agent_name view.
                bindDocument(view, message, null, hasHeader, hasTimestamp)

                view
            }
            is EndUserPhotoChatMessage -> {
                // End-user photo row, sharing the consumer bubble styling of the text branch but
                // showing a thumbnail image.
                val view = inflateLayout(convertView, R.layout.ujet_view_chat_message_photo, parent)

                bindEndUserAvatar(view, hasHeader)

                val messageContainer = view.findViewById<View>(R.id.chat_contents_container) as LinearLayout

                val consumerMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.consumerMessageBubbles

                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_end_user
                )
                val layoutParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = ujetStyle.dpToPx(55f).toInt()
                }

                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    messageContainer,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatEndUserMessageTopBubbleColor,
                    layoutParam
                )

                val photoImageView = view.findViewById<ImageView>(R.id.photo_image_view)

                // End-user photos always use the cached default radius and ignore any configured
                // corner radius, unlike agent photos.
                val cornerRadius = getCachedDimen(R.dimen.ujet_chat_corner_radius)

                // Loads the local thumbnail file name through ImageLoader and clips the view to a
                // rounded outline of cornerRadius pixels.
                loadImage(photoImageView, message.thumbnailFilename, cornerRadius)

                StyleUtil.updateBackgroundStyle(
                    photoImageView,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border
                )

                // The timestamp comes before the send status, as in the other end-user branches.
                bindTimestamp(view, message, hasTimestamp)

                val sendFailedBtn = view.findViewById<ImageButton>(R.id.btn_send_failed)
                val sendingStatus = view.findViewById<TextView>(R.id.resend_message)
                bindSendStatus(message, sendFailedBtn, sendingStatus)

                view
            }
            is VideoChatMessage -> {
                // End-user video row, shown as a thumbnail inside the consumer bubble.
                val view =
                    inflateLayout(convertView, R.layout.ujet_view_chat_message_video, parent)

                bindEndUserAvatar(view, hasHeader)

                val messageContainer = view.findViewById<View>(R.id.chat_contents_container) as LinearLayout

                val consumerMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.consumerMessageBubbles

                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_end_user
                )
                val layoutParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginStart = ujetStyle.dpToPx(55f).toInt()
                }

                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    messageContainer,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatEndUserMessageTopBubbleColor,
                    layoutParam
                )

                val videoImageView = view.findViewById<ImageView>(R.id.video_image_view)

                // A zero radius skips the outline setup in loadImage, so this thumbnail is not
                // clipped to rounded corners.
                loadImage(videoImageView, message.thumbnailFilename, 0)

                StyleUtil.updateBackgroundStyle(
                    videoImageView,
                    consumerMessageBubbles?.backgroundColor,
                    consumerMessageBubbles?.cornerRadius,
                    consumerMessageBubbles?.border
                )

                bindTimestamp(view, message, hasTimestamp)

                val sendFailedBtn = view.findViewById<ImageButton>(R.id.btn_send_failed)
                val sendingStatus = view.findViewById<TextView>(R.id.resend_message)
                bindSendStatus(message, sendFailedBtn, sendingStatus)

                view
            }
            is HumanAgentChatMessage -> {
                // Human agent text row: agent bubble style, avatar and name header, markdown text.
                val view =
                    inflateLayout(convertView, R.layout.ujet_view_chat_message_human_agent, parent)
                val message2 = view.findViewById<View>(R.id.message) as MarkdownTextView

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                // True when the configuration gives a usable background for agent bubbles; the
                // default drawable is only set when it is false.
                val isCustomDrawable = StyleUtil.isBackgroundStyleAvailable(
                    context,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                // Fallback path: the default agent drawable, tinted with the human agent bubble
                // colour, with any configured corner radius applied to it if it is a
                // GradientDrawable.
                if (!isCustomDrawable) {
                    message2.background = ContextCompat.getDrawable(
                        context, R.drawable.ujet_chat_message_background_agent
                    )
                    // SRC_IN keeps the drawable's shape and replaces its colour with the tint.
                    message2.background.setTint(
                        ujetStyle.chatHumanAgentMessageBubbleColor,
                        BlendModeCompat.SRC_IN
                    )
                    StyleUtil.applyCornerRadiusToDefaultStyle(
                        agentMessageBubbles?.cornerRadius,
                        message2.background as? GradientDrawable
                    )
                }

                // Remote colours are used for agent text, as opposed to the local colours for
                // end-user text.
                UjetViewStyler.styleRemoteChatText(ujetStyle, message2)
                UjetViewStyler.styleRemoteChatLinkText(ujetStyle, message2)

                // Setup markdown to render as HTML.
                setMessageText(message2, message.message,true)

                // Chat bubble
                StyleUtil.updateFontStyle(context, message2, agentMessageBubbles?.font)

                // Runs after the default background is set, so a configured background replaces it
                // here.
                StyleUtil.updateBackgroundStyle(
                    message2,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                bindTimestamp(view, message, hasTimestamp)
                // Also sets the avatar, agent name, icon layout and minimum text padding. It runs
                // before the border padding below, so that padding is added on top of the minimum
                // it enforces.
                bindAgentAvatar(view, message, hasHeader)

                // Extra padding so text stays inside a configured rounded border; zero when no
                // result is returned.
                val messagePadding = StyleUtil
                    .getTextPaddingWithInBorder(
                        agentMessageBubbles?.cornerRadius,
                        agentMessageBubbles?.border?.width
                    ) ?: 0

                message2.setPaddingRelative(
                    message2.paddingStart + messagePadding,
                    message2.paddingTop + messagePadding,
                    message2.paddingEnd + messagePadding,
                    message2.paddingBottom + messagePadding
                )

                view
            }
            is HumanAgentDocumentChatMessage -> {
                // Human agent document row; unlike the end-user document, it has no send status
                // but does show the agent avatar and name.
                val view =
                    inflateLayout(
                        convertView, R.layout.ujet_view_chat_message_human_agent_document, parent
                    )

                val documentContainer = view.findViewById<View>(R.id.document_container)

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                // Default agent background used when no agent bubble style is configured; null
                // layout params leave the container's params unchanged.
                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_agent
                )

                // The human agent bubble colour is the fallback tint for the default drawable.
                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatHumanAgentMessageBubbleColor,
                    null
                )

                StyleUtil.updateBackgroundStyle(
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                val docIcon = view.findViewById<TextView>(R.id.file_name)

                UjetViewStyler.styleRemoteChatText(ujetStyle, docIcon)

                // The agent name comes from the message, so bindAgentName and bindAgentAvatar both
                // set the same name view; both set it from the same field.
                bindDocument(view, message, message.agentName, hasHeader, hasTimestamp)
                bindAgentAvatar(view, message, hasHeader)

                view
            }
            is HumanAgentPhotoChatMessage -> {
                val view =
                    inflateLayout(convertView, R.layout.ujet_view_chat_message_human_agent_photo, parent)

                val photoImageView = view.findViewById<ImageView>(R.id.photo_image_view)

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                // Configured radius is in dp; null becomes 0, which selects the cached default
                // below.
                val customRadius = agentMessageBubbles?.cornerRadius?.toFloat() ?: 0f
                // Example: a configured radius of 12 gives dpToPx(12) pixels; a radius of 0 or
                // none gives the ujet_chat_corner_radius dimension.
                val cornerRadius = if (customRadius > 0f) {
                    ujetStyle.dpToPx(customRadius).toInt()
                } else getCachedDimen(R.dimen.ujet_chat_corner_radius)

                // The photo is loaded from its URL and clipped to the chosen radius.
                loadImage(photoImageView, message.photoUrl, cornerRadius)

                StyleUtil.updateBackgroundStyle(
                    photoImageView,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                bindTimestamp(view, message, hasTimestamp)
                bindAgentAvatar(view, message, hasHeader)

                view
            }
            is HumanAgentVideoChatMessage -> {
                // Agent video messages reuse the human agent document layout, so they appear as a
                // file entry that opens the media URL when tapped, not as a thumbnail.
                val view =
                    inflateLayout(
                        convertView, R.layout.ujet_view_chat_message_human_agent_document, parent
                    )

                val documentContainer = view.findViewById<View>(R.id.document_container)

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_agent
                )

                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatHumanAgentMessageBubbleColor,
                    null
                )

                StyleUtil.updateBackgroundStyle(
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                val docIcon = view.findViewById<TextView>(R.id.file_name)

                UjetViewStyler.styleRemoteChatText(ujetStyle, docIcon)

                bindDocument(view, message, message.agentName, hasHeader, hasTimestamp)
                bindAgentAvatar(view, message, hasHeader)

                view
            }
            is VirtualAgentChatMessage -> {
                // Virtual agent text and quick reply messages share one builder, which also picks
                // between the individual-pill and grouped-pill layouts.
                createVirtualAgentView(
                    message,
                    convertView,
                    parent,
                    hasHeader,
                    hasTimestamp,
                )
            }
            is VirtualAgentDocumentChatMessage -> {
                // Virtual agent document row, styled like the human agent document but with the
                // virtual agent default drawable.
                val view =
                    inflateLayout(
                        convertView, R.layout.ujet_view_chat_message_virtual_agent_document, parent
                    )

                val documentContainer = view.findViewById<View>(R.id.document_container)

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_virtual_agent
                )

                // The fallback tint for virtual agents is the bubble border colour, not a fill
                // colour.
                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatVirtualAgentMessageBubbleBorderColor,
                    null
                )

                StyleUtil.updateBackgroundStyle(
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                val docIcon = view.findViewById<TextView>(R.id.file_name)

                UjetViewStyler.styleRemoteChatText(ujetStyle, docIcon)

                bindDocument(view, message, message.agentName, hasHeader, hasTimestamp)
                bindAgentAvatar(view, message, hasHeader)

                view
            }
            is VirtualAgentPhotoChatMessage -> {
                // Virtual agent photo row; the radius rule matches the human agent photo branch.
                val view =
                    inflateLayout(convertView, R.layout.ujet_view_chat_message_virtual_agent_photo, parent)

                val photoImageView = view.findViewById<ImageView>(R.id.photo_image_view)

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                // Null or non-positive configured radius falls back to the cached default, as for
                // human agent photos.
                val customRadius = agentMessageBubbles?.cornerRadius?.toFloat() ?: 0f
                val cornerRadius = if (customRadius > 0f) {
                    ujetStyle.dpToPx(customRadius).toInt()
                } else getCachedDimen(R.dimen.ujet_chat_corner_radius)

                loadImage(photoImageView, message.photoUrl, cornerRadius)

                StyleUtil.updateBackgroundStyle(
                    photoImageView,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                bindTimestamp(view, message, hasTimestamp)
                bindAgentAvatar(view, message, hasHeader)

                view
            }
            is VirtualAgentVideoChatMessage -> {
                // Like human agent videos, virtual agent videos are shown as a tappable document
                // entry in the virtual agent document layout.
                val view =
                    inflateLayout(
                        convertView, R.layout.ujet_view_chat_message_virtual_agent_document, parent
                    )

                val documentContainer = view.findViewById<View>(R.id.document_container)

                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                val defaultDrawable = ContextCompat.getDrawable(
                    context, R.drawable.ujet_chat_message_background_virtual_agent
                )

                StyleUtil.applyDefaultStyle(
                    context,
                    ujetStyle,
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border,
                    defaultDrawable,
                    ujetStyle.chatVirtualAgentMessageBubbleBorderColor,
                    null
                )

                StyleUtil.updateBackgroundStyle(
                    documentContainer,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                val docIcon = view.findViewById<TextView>(R.id.file_name)

                UjetViewStyler.styleRemoteChatText(ujetStyle, docIcon)

                bindDocument(view, message, message.agentName, hasHeader, hasTimestamp)
                bindAgentAvatar(view, message, hasHeader)

                view
            }
            is GreetingChatMessage -> {
                // Greeting row: the layout's own background is tinted, and bindAgentAvatar later
                // keeps the avatar hidden.
                val view = inflateLayout(convertView, R.layout.ujet_view_chat_message_greeting, parent)
                val message2 = view.findViewById<View>(R.id.message) as MarkdownTextView

                // Tints the background drawable the layout provides, using the chat footer colour
                // instead of a bubble colour.
                message2.background.setTint(
                    ujetStyle.chatFooterBackgroundColor, BlendModeCompat.SRC_IN
                )

                UjetViewStyler.styleRemoteChatText(ujetStyle, message2)
                UjetViewStyler.styleRemoteChatLinkText(ujetStyle, message2)

                // Setup markdown to render as HTML.
                setMessageText(message2, message.message, false)

                // Greetings are styled with the agent bubble options for font, background and
                // border padding.
                val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

                StyleUtil.updateFontStyle(context, message2, agentMessageBubbles?.font)

                StyleUtil.updateBackgroundStyle(
                    message2,
                    agentMessageBubbles?.backgroundColor,
                    agentMessageBubbles?.cornerRadius,
                    agentMessageBubbles?.border
                )

                // Border padding is added after the background style is set, as in the other agent
                // text rows.
                val messagePadding = StyleUtil
                    .getTextPaddingWithInBorder(
                        agentMessageBubbles?.cornerRadius,
                        agentMessageBubbles?.border?.width
                    ) ?: 0

                message2.setPaddingRelative(
                    message2.paddingStart + messagePadding,
                    message2.paddingTop + messagePadding,
                    message2.paddingEnd + messagePadding,
                    message2.paddingBottom + messagePadding
                )

                // Binds the timestamp directly instead of through bindTimestamp, so a greeting
                // always shows and updates its time whatever its group edges are.
                val timestamp = view.findViewById<TextView>(R.id.timestamp)
                setTimestampText(timestamp, message.timestamp)
                // The greeting config has no name or URL and sets the avatar INVISIBLE, so it
                // keeps its space without showing an image.
                bindAgentAvatar(view, message, hasHeader)
                view
            }
            is NotificationMessage -> {
                // Notifications and transfer messages have no entry in messageTypeIds, so both
                // share the catch-all view type and this layout.
                createNotificationView(message.message, convertView, parent)
            }
            is ChatEndedMessage -> {
                createChatEndedView(message, convertView, parent)
            }
            is TransferStartedMessage -> {
                createNotificationView(message.message, convertView, parent)
            }
            else -> {
                // A missing position or an unhandled message type gets an empty notification row,
                // so getView always returns a view.
                createNotificationView("", convertView, parent)
            }
        }

        return view
    }

    /**
     * Reuses convertView whenever it is present without checking its layout; this relies on
     * ListView handing back only views of the same type from getItemViewType.
     */
    private fun inflateLayout(view: View?, layoutId: Int, parent: ViewGroup?): View {
        // Inflated with attachToRoot false, so the parent only supplies layout params and the
        // ListView adds the row itself.
        return view ?: LayoutInflater.from(context).inflate(layoutId, parent, false)
    }

    /**
     * Walks the list once and records, for each position, whether it starts and ends a group. A
     * group holds consecutive messages from the same sender, where each message is within three
     * minutes of the group's first message. Example: end-user messages at 10:00 and 10:01 and an
     * agent message at 10:02 give {START}, {END} and {START, END}.
     */
    private fun updateMessageEdges() {
        // Cleared first so positions from a longer earlier list leave no stale entries.
        messageEdges.clear()

        // These three track the sender and start time of the current group, not of the previous
        // message.
        var messageAgent: Agent? = null

        // Starting at 0 means any first message more than three minutes after the epoch starts a
        // group.
        var lastMessageTimestamp = 0L
        var messageByEndUser = false

        // -1 for an empty or null list, which makes the range below empty.
        val lastIndex = (messages?.count ?: 0) - 1

        (0..lastIndex).forEach { position ->
            val edges = EnumSet.noneOf(Boundary::class.java)
            // A null message leaves no entry, so getView falls back to showing both header and
            // timestamp for that position.
            val message = messages?.getMessage(position)
            message?.let {
                // Compares the message with the state of the current group; a new group resets
                // that state to this message.
                val isNewMessage = isNewMessageGroup(
                    message, lastMessageTimestamp, messageAgent, messageByEndUser
                )

                if (isNewMessage) {
                    edges.add(Boundary.START)
                    // Only a group start updates the reference time. Example: messages at 0, 2 and
                    // 4 minutes give a START at 0 and another at 4, because 4 minus 0 is more than
                    // 3.
                    lastMessageTimestamp = it.timestamp.time
                    messageAgent = it.senderAgent
                    messageByEndUser = it.messageByEndUser()
                }

                // The last message always ends its group; any other message ends one only when the
                // next message would start a new group.
                if (position != lastIndex) {
                    // Without the next message no edges are stored for this position
                    val nextMessage = messages?.getMessage(position + 1) ?: return@forEach
                    // Uses the group's start time with this message's sender, which within a group
                    // match the group's own sender fields.
                    if (isNewMessageGroup(
                            nextMessage, lastMessageTimestamp, it.senderAgent, it.messageByEndUser()
                        )
                    ) {
                        edges.add(Boundary.END)
                    }
                } else {
                    edges.add(Boundary.END)
                }
                // Stored even when empty, so a middle message of a group hides both header and
                // timestamp.
                messageEdges[position] = edges
            }
        }
    }

    /**
     * Listener callback. Edges are rebuilt before notifyDataSetChanged so that the redraw reads
     * boundaries that match the current list.
     */
    override fun onComplete() {
        updateMessageEdges()
        notifyDataSetChanged() // Update adapter view
    }

    /**
     * Create configuration for agent avatar views depending on the message type
     */
    private fun bindAgentAvatar(view: View, message: ChatMessage, showHeader: Boolean) {
        // Picks the name, border colour, avatar URL and fallback drawable by message type. Human
        // agent types use the human border colour and sample avatar, virtual agent types use the
        // primary colour and virtual agent default, and greetings have no name or URL. Every call
        // shown passes one of the listed types; any other type throws.
        val config = when (message) {
            is HumanAgentChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.chatHumanAgentMessageBubbleBorderColor,
                message.agentAvatarUrl,
                R.drawable.ujet_agent_sample
            )
            is HumanAgentPhotoChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.chatHumanAgentMessageBubbleBorderColor,
                message.agentAvatarUrl,
                R.drawable.ujet_agent_sample
            )
            is HumanAgentDocumentChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.chatHumanAgentMessageBubbleBorderColor,
                message.agentAvatarUrl,
                R.drawable.ujet_agent_sample
            )
            is HumanAgentVideoChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.chatHumanAgentMessageBubbleBorderColor,
                message.agentAvatarUrl,
                R.drawable.ujet_agent_sample
            )
            is VirtualAgentChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.colorPrimary,
                message.agentAvatarUrl,
                R.drawable.ujet_virtual_agent_default
            )
            is VirtualAgentPhotoChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.colorPrimary,
                message.agentAvatarUrl,
                R.drawable.ujet_virtual_agent_default
            )
            is VirtualAgentDocumentChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.colorPrimary,
                message.agentAvatarUrl,
                R.drawable.ujet_virtual_agent_default
            )
            is VirtualAgentVideoChatMessage -> ChatHeaderConfig(
                message.agentName,
                ujetStyle.colorPrimary,
                message.agentAvatarUrl,
                R.drawable.ujet_virtual_agent_default
            )
            is GreetingChatMessage -> ChatHeaderConfig(
                agentName = null,
                avatarBorderColor = ujetStyle.chatHumanAgentMessageBubbleBorderColor,
                avatarUrl = null,
                defaultAvatarDrawable = R.drawable.ujet_agent_sample
            )
            else -> throw IllegalArgumentException("Invalid message passed into getHeaderConf(): $message")
        }

        // Find image views
        val avatarBackground = view.findViewById<View>(R.id.agent_avatar_background)
        // The message, document and photo views are looked up as nullable because each agent
        // layout holds only some of them, and the layout rules below apply to whichever exist.
        val avatarView = view.findViewById<ImageView>(R.id.agent_avatar)
        val messageView: MarkdownTextView? = view.findViewById(R.id.message)
        val documentView: View? = view.findViewById(R.id.document_container)
        val photoImageView: View? = view.findViewById(R.id.photo_image_view)

        // Agent icon and border settings from here on override the default avatar styling.
        val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

        // Apply view styles
        val visibility = if (message is GreetingChatMessage) View.INVISIBLE else View.VISIBLE
        // Greetings start INVISIBLE and, given the checks at the end of this method, can never
        // become VISIBLE.
        avatarBackground.visibility = visibility
        avatarView.visibility = visibility

        // The config border colour is applied first; a configured agent border colour may replace
        // it below.
        UjetViewStyler.applyAvatarBorderColor(
            ujetStyle,
            config.avatarBorderColor,
            avatarBackground
        )
        UjetViewStyler.applyAvatarBackgroundColor(ujetStyle, avatarView)

        // Load image, falling back to the tinted default avatar when no URL is set
        val avatarUrl = config.avatarUrl
        // Default avatars are tinted with the primary colour whatever the config border colour is.
        val tintColor = ujetStyle.colorPrimary
        avatarView.visibility = visibility
        // An empty or null URL shows the drawable resource instead of loading anything.
        if (avatarUrl.isNullOrEmpty()) {
            avatarView.setImageResource(config.defaultAvatarDrawable)
            avatarView.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                tintColor,
                BlendModeCompat.SRC_IN
            )
        } else {
            // ImageLoader is only built when the view has a context; otherwise NoOpImageLoader is
            // used.
            val imageContext = avatarView.context
            val imageLoader = if (imageContext != null) ImageLoader(imageContext) else NoOpImageLoader()
            imageLoader.fromPath(avatarUrl).into(avatarView)
        }

        // A non-empty configured border colour replaces the avatar border colour applied above.
        val borderColor = agentMessageBubbles?.border?.color

        if (borderColor.isNullOrEmpty().not()) {
            val color = agentMessageBubbles?.border?.color
            StyleUtil.applyAvatarBorderColor(
                ujetStyle, color, avatarBackground
            )
        }

        // Top offset for documents when an icon size is set: the configured border width plus 2dp.
        val avatarPaddingWithIcon = (agentMessageBubbles?.border?.width ?: 0) + ujetStyle.dpToPx(
            2f
        ).toInt()

        // Case-insensitive match, so "left", "Left" and "LEFT" all select the left layout; a null
        // position does not.
        val isLeftDirection = agentMessageBubbles?.icon?.position?.lowercase(Locale.ROOT) ==
                AgentMessageStyle.Position.LEFT.name.lowercase(Locale.ROOT)

        // Floor for every side of the message text padding, applied at the end of this method.
        val defaultMessagePadding = getCachedDimen(R.dimen.ujet_chat_message_padding)

        // The overlapping-icon layout is used only when a size is set and the icon is explicitly
        // visible.
        if (agentMessageBubbles?.icon?.size != null && agentMessageBubbles.icon?.visible == true) {
            val size = agentMessageBubbles.icon?.size ?: return
            // Converted from dp to pixels and used as the icon width.
            val appliedSize = ujetStyle.dpToPx(size.toFloat()).toInt()
            // The height is appliedSize or 0 as chosen by getValueOrDefault from showHeader, so
            // rows without a header give the icon no height.
            val appliedHeight = getValueOrDefault(showHeader, appliedSize, 0)
            // Half the icon size: the icon is raised by this much above the content, and the
            // content is indented by it, so the icon overlaps the bubble's top-start corner.
            var appliedMargin = ujetStyle.dpToPx(size.toFloat() / 2).toInt()

            // Update agent icon position
            val iconLayoutParams = RelativeLayout.LayoutParams(
                appliedSize, appliedHeight
            )

            // The icon aligns with the first of message, photo or document that exists; with none
            // of them the rule gets id 0.
            val topViewId = when {
                messageView != null -> R.id.message
                photoImageView != null -> R.id.photo_image_view
                documentView != null -> R.id.document_container
                else -> 0
            }

            iconLayoutParams.addRule(
                RelativeLayout.ALIGN_TOP,
                topViewId
            )

            // The negative top margin lifts the icon by half its size above the aligned view.
            iconLayoutParams.topMargin = -appliedMargin

            avatarBackground.layoutParams = iconLayoutParams

            // Update message position
            val messageLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The text starts half an icon in, under the agent name.
                marginStart = appliedMargin
                addRule(RelativeLayout.BELOW, R.id.agent_name)
            }
            messageView?.layoutParams = messageLayoutParams

            // Update document position
            val documentLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The document sits lower than the text by the border width plus 2dp, which keeps
                // its border clear of the overlapping icon.
                topMargin = appliedMargin + avatarPaddingWithIcon
                marginStart = appliedMargin
            }
            // Set only if the layout has a document container; text layouts leave it null.
            documentView?.layoutParams = documentLayoutParams

            // Update photo position
            if (photoImageView != null) {
                val photoLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The photo uses the document's top offset and start margin; the 120dp end
                    // margin limits its width.
                    topMargin = documentLayoutParams.topMargin
                    marginStart = appliedMargin
                    marginEnd = ujetStyle.dpToPx(120f).toInt()
                }
                photoImageView.layoutParams = photoLayoutParams
            }

            // In left mode the icon sits beside the text rather than over it, so the text start
            // padding goes back to the default padding instead of half the icon.
            if (isLeftDirection) {
                appliedMargin = defaultMessagePadding
            }

            // Update top padding
            messageView?.setPaddingRelative(
                appliedMargin,
                defaultMessagePadding,
                defaultMessagePadding,
                defaultMessagePadding
            )
        }

        // Left mode runs after the block above and replaces the avatar, name, message, document
        // and photo params it set, placing everything to the end of the avatar.
        if (isLeftDirection) {
            val agentNameView = view.findViewById<TextView>(R.id.agent_name)
            // With no configured size, the avatar is 20dp.
            val size = agentMessageBubbles?.icon?.size?.toFloat() ?: 20f
            val appliedSize = ujetStyle.dpToPx(size).toInt()
            // As above, the avatar height is 0 for rows without a header.
            val appliedHeight = getValueOrDefault(showHeader, appliedSize, 0)

            // Update agent avatar position
            val iconLayoutParams = RelativeLayout.LayoutParams(
                appliedSize, appliedHeight
            )
            // The avatar is pushed down by the full avatar size dimension, read directly because
            // it is not in dimenCache.
            iconLayoutParams.topMargin = context.resources.getDimensionPixelSize(
                R.dimen.ujet_chat_message_avatar_size
            )
            avatarBackground.layoutParams = iconLayoutParams

            // Update agent name position
            val nameLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The name sits to the end of the avatar, indented by half the default avatar size.
            nameLayoutParams.addRule(RelativeLayout.END_OF, R.id.agent_avatar_background)
            nameLayoutParams.marginStart = getCachedDimen(R.dimen.ujet_chat_message_avatar_size_half)
            agentNameView.layoutParams = nameLayoutParams

            // Update message position
            val messageLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // The message is placed beside the avatar and below the name.
                addRule(RelativeLayout.END_OF, R.id.agent_avatar_background)
                addRule(RelativeLayout.BELOW, R.id.agent_name)

                marginStart = getCachedDimen(R.dimen.ujet_chat_message_avatar_size_half)
            }
            // The document container below is given this same params object.
            messageView?.layoutParams = messageLayoutParams

            // Update document position
            documentView?.layoutParams = messageLayoutParams

            // Update photo position
            if (photoImageView != null) {
                // Same placement as the message, but MATCH_PARENT with a 120dp end margin limits
                // the photo's width.
                val photoLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.END_OF, R.id.agent_avatar_background)
                    addRule(RelativeLayout.BELOW, R.id.agent_name)

                    marginStart = getCachedDimen(R.dimen.ujet_chat_message_avatar_size_half)
                    marginEnd = ujetStyle.dpToPx(120f).toInt()
                }
                photoImageView.layoutParams = photoLayoutParams
            }
        }

        // Only an explicit false hides the icon; a null visible flag keeps it.
        val hideIcon = (agentMessageBubbles?.icon?.visible == false)

        // GONE removes the avatar's space entirely; INVISIBLE on rows without a header keeps the
        // column aligned with the first row of the group.
        if (hideIcon) {
            avatarBackground.visibility = View.GONE
            avatarView.visibility = View.GONE
        } else if (!showHeader) {
            avatarBackground.visibility = View.INVISIBLE
            avatarView.visibility = View.INVISIBLE
        }

        // Update text padding
        messageView?.run {
            // Raises any side below the default padding to that value but never lowers larger
            // paddings. Example: with default 12 and a start of 6, start becomes 12, while a start
            // of 20 stays 20.
            setPaddingRelative(
                paddingStart.coerceAtLeast(defaultMessagePadding),
                paddingTop.coerceAtLeast(defaultMessagePadding),
                paddingEnd.coerceAtLeast(defaultMessagePadding),
                paddingBottom.coerceAtLeast(defaultMessagePadding)
            )
        }

        // Bind agent name
        bindAgentName(view, config.agentName, showHeader)
    }

    /**
     * Keeps the avatar background and image in the same visibility, for use in each branch of
     * bindEndUserAvatar.
     */
    private fun setEndUserAvatarVisibility(view: View, visibility: Int)  {
        val avatarBackground = view.findViewById<View>(R.id.end_user_avatar_background)
        val avatarView = view.findViewById<ImageView>(R.id.end_user_avatar)

        avatarBackground.visibility = visibility
        avatarView.visibility = visibility
    }

    /**
     * Bind end user avatar views, decide it should be GONE or VISIBLE
     */
    private fun bindEndUserAvatar(view: View, hasHeader: Boolean) {
        //find imageview
        val avatarBackground = view.findViewById<View>(R.id.end_user_avatar_background)
        // Starts fully visible with default colours, then narrows down by configured icon, size
        // and header state.
        val avatarView = view.findViewById<ImageView>(R.id.end_user_avatar)

        val consumerMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.consumerMessageBubbles

        // Reset first because a recycled row may have been left GONE or INVISIBLE.
        setEndUserAvatarVisibility(view, View.VISIBLE)

        // The end-user avatar starts with the human agent border colour; a configured consumer
        // border colour replaces it below.
        UjetViewStyler.applyAvatarBorderColor(
            ujetStyle,
            ujetStyle.chatHumanAgentMessageBubbleBorderColor,
            avatarBackground
        )
        UjetViewStyler.applyAvatarBackgroundColor(ujetStyle, avatarView)

        val borderColor = consumerMessageBubbles?.border?.color

        if (borderColor.isNullOrEmpty().not()) {
            val color = consumerMessageBubbles?.border?.color
            StyleUtil.applyAvatarBorderColor(
                ujetStyle, color, avatarBackground
            )
        }

        // Resolves a drawable by the configured icon name; 0 means no icon, which hides the
        // avatar.
        val iconStyled = StyleUtil.getDrawableResIdByName(context, consumerMessageBubbles?.icon?.icon)

        if (iconStyled != 0) {
            // With an icon, the message container gets a WRAP_CONTENT params with an end margin of
            // half the avatar size to leave space beside the icon.
            avatarView.setImageResource(iconStyled)

            // Looked up as nullable since not every end-user layout has a message_container;
            // safe-call skips it.
            val messageContainer =
                view.findViewById<LinearLayout>(R.id.message_container)

            messageContainer?.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    marginEnd = getCachedDimen(R.dimen.ujet_chat_message_avatar_size_half)
                }
        } else {
            // Without a styled icon the avatar is GONE, and the steps below cannot make it visible
            // again.
            setEndUserAvatarVisibility(view, View.GONE)
        }

        // A configured size replaces the avatar width, and its height when the row has a header;
        // without a header the height is 0.
        if (consumerMessageBubbles?.icon?.size != null) {
            val size = consumerMessageBubbles.icon?.size ?: return
            val appliedSize = ujetStyle.dpToPx(size.toFloat()).toInt()
            // Edits and reassigns the existing params so other layout rules on the avatar are
            // kept.
            avatarBackground.layoutParams = avatarBackground.layoutParams.apply {
                width = appliedSize
                height = getValueOrDefault(
                    hasHeader,
                    appliedSize,
                    0
                )
            }
        }

        // Only an explicit false hides the icon.
        val hideIcon = (consumerMessageBubbles?.icon?.visible == false)

        // Hidden icons, and rows without both header and icon, lose the avatar space. A row
        // without a header but with an icon keeps the space as INVISIBLE so the bubbles of a group
        // stay aligned.
        if (hideIcon || (!hasHeader && iconStyled == 0)) {
            setEndUserAvatarVisibility(view, View.GONE)
        } else if (!hasHeader) {
            setEndUserAvatarVisibility(view, View.INVISIBLE)
        }
    }

    /**
     * Shared binder for every document and video file row. It sets the open-file click, the file
     * name, the timestamp, the thumbnail resource and the agent name.
     */
    private fun bindDocument(
        view: View,
        message: DocumentChatMessage,
        agentName: String?,
        showHeader: Boolean,
        hasTimestamp: Boolean
    ) {
        val documentContainer = view.findViewById<View>(R.id.document_container)
        // Reads mediaFile when tapped, not at bind time, so the click uses the message's current
        // media file.
        documentContainer.setOnClickListener {
            val mediaFile = message.mediaFile
            try {
                // ACTION_VIEW lets the system pick an app for the URL.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(mediaFile.url)
                )
                context.startActivity(intent)
            } catch (e: Exception) {
                // Any failure to start an activity, such as having no app to handle the URL, is
                // logged and the tap does nothing else.
                Logger.logError(e, e.message)
            }
        }
        val docIcon = view.findViewById<TextView>(R.id.file_name)
        docIcon.text = message.mediaFile.filename

        bindTimestamp(view, message, hasTimestamp)

        val fileIcon = view.findViewById<ImageView>(R.id.file_icon)
        // The thumbnail is a drawable resource id from the message, not an image loaded from the
        // file.
        fileIcon.setImageResource(message.thumbnail)

        bindAgentName(view, agentName, showHeader)
    }

    /**
     * Bind time stamp views.
     */
    private fun bindTimestamp(view: View, message: ChatMessage, hasTimestamp: Boolean) {
        // Find timestamp text view
        val timestampView = view.findViewById<TextView>(R.id.timestamp)

        // The view's visibility is set in both cases because recycled rows may carry the other
        // state.
        if (hasTimestamp) {
            timestampView.visibility = View.VISIBLE
            setTimestampText(timestampView, message.timestamp)
        } else {
            timestampView.visibility = View.GONE
        }
    }

    /**
     * Bind agent name to label
     */
    private fun bindAgentName(
        view: View,
        agentName: String?,
        showHeader: Boolean
    ) {
        // Rows without an agent_name view are left untouched.
        val agentTextView = view.findViewById<TextView?>(R.id.agent_name) ?: return
        // Rows that do not start a group hide the name entirely.
        agentTextView.visibility = if (!showHeader) {
            View.GONE
        } else {
            // The name is shown and styled only when messages.hasMore() is true; otherwise the
            // name view is INVISIBLE and still takes its space.
            val hasMore = messages?.hasMore() ?: false
            if (hasMore) {
                UjetViewStyler.styleSecondaryText(ujetStyle, agentTextView)
                UjetViewStyler.overrideTypeface(ujetStyle, agentTextView)
                agentTextView.text = agentName
                View.VISIBLE
            } else {
                // INVISIBLE keeps the header height so the layout does not shift between the two
                // cases.
                View.INVISIBLE
            }
        }
    }

    /**
     * Shows the resend controls for failed messages. A message still in Sending is treated as
     * failed when canResend is false, and its status is changed to Failed during binding.
     */
    private fun bindSendStatus(message: SendableChatMessage, button: ImageButton, view: TextView) {
        // Example: Sending with canResend null or true shows nothing; Sending with canResend false
        // becomes Failed and shows the button.
        if (message.messageStatus == ChatMessageStatus.Failed ||
            (message.messageStatus == ChatMessageStatus.Sending && canResend == false)
        ) {
            // Changes the message object, so later binds and other code see Failed even before any
            // resend.
            message.messageStatus = ChatMessageStatus.Failed
            button.visibility = View.VISIBLE
            UjetViewStyler.overrideTypeface(ujetStyle, view)
            view.visibility = View.VISIBLE

            button.setImageResource(R.drawable.ujet_ic_resend)
            // A new click listener replaces any earlier one, so a recycled button always acts on
            // this message.
            button.setOnClickListener {
                // The local canResend holds the listener, not the flag; the property is read below
                // as this.canResend.
                val canResend = listener
                // A tap is ignored unless a listener is set and resending is enabled.
                if (canResend != null && this.canResend == true) {
                    button.visibility = View.GONE
                    view.visibility = View.GONE

                    // The status is set to Resent before the listener is called, so a rebind
                    // during the call does not show the failure controls again.
                    message.messageStatus = ChatMessageStatus.Resent
                    canResend.onResendMessage(message)
                }
            }
        } else {
            // Both controls are hidden for messages that are not failed, which also clears state
            // left by a recycled row.
            button.visibility = View.GONE
            view.visibility = View.GONE
        }
    }

    /**
     * A new group starts when the message is more than three minutes after the group's first
     * message, or comes from a different agent, or differs in whether the end user sent it.
     */
    private fun isNewMessageGroup(
        message: ChatMessage,
        messageTimestamp: Long,
        agent: Agent?,
        isFromEndUser: Boolean
    ): Boolean {
        // 3 * 60 * 1000 is 180000 ms; a gap of exactly three minutes stays in the same group,
        // while one millisecond more starts a new one.
        return (message.timestamp.time - messageTimestamp) > 3 * 60 * 1000 ||
                message.senderAgent != agent ||
                message.messageByEndUser() != isFromEndUser
    }

    /**
     * Chat-ended row: system-message styled text plus an action button, hidden when the chat ended
     * by timeout.
     */
    private fun createChatEndedView(
        message: ChatEndedMessage,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val view = inflateLayout(convertView, R.layout.ujet_view_chat_ended, parent)

        val messageTextView = view.findViewById<TextView>(R.id.message_text_view)

        UjetViewStyler.styleSecondaryText(ujetStyle, messageTextView)
        UjetViewStyler.overrideTypeface(ujetStyle, messageTextView)

        val systemMessages = stylesProvider.ujetStylesOptions?.chatStyles?.systemMessages
        val buttonBubble = systemMessages?.buttonStyle

        // When the button style has a usable background, one trailing newline is dropped from the
        // text; otherwise the text is kept as is.
        messageTextView.text = if (StyleUtil.isBackgroundStyleAvailable(
                context,
                buttonBubble?.backgroundColor,
                buttonBubble?.cornerRadius,
                buttonBubble?.border
            )
        ) {
            message.message.removeSuffix("\n")
        } else {
            message.message
        }

        StyleUtil.updateFontStyle(context, messageTextView, systemMessages?.font)

        StyleUtil.updateBackgroundStyle(
            messageTextView,
            systemMessages?.backgroundColor,
            systemMessages?.cornerRadius,
            systemMessages?.border
        )

        // Border padding is added to the current text padding after the background is set.
        val messagePadding = StyleUtil
            .getTextPaddingWithInBorder(
                systemMessages?.cornerRadius,
                systemMessages?.border?.width
            ) ?: 0

        messageTextView.setPaddingRelative(
            messageTextView.paddingStart + messagePadding,
            messageTextView.paddingTop + messagePadding,
            messageTextView.paddingEnd + messagePadding,
            messageTextView.paddingBottom + messagePadding
        )

        val chatEndedButton = view.findViewById<FancyButton>(R.id.chat_ended_button)
        // Set in both cases, so a recycled row cannot keep the button hidden after a timeout.
        chatEndedButton.visibility = if (message.isTimeout) View.GONE else View.VISIBLE
        UjetViewStyler.stylePrimaryButton(ujetStyle, chatEndedButton)
        // Clicks do nothing while no listener is set.
        chatEndedButton.setOnClickListener { listener?.onChatEndedButtonClicked() }

        StyleUtil.updateFontStyle(context, chatEndedButton, buttonBubble?.font)

        StyleUtil.updateBackgroundStyle(
            chatEndedButton,
            buttonBubble?.backgroundColor,
            buttonBubble?.cornerRadius,
            buttonBubble?.border
        )

        return view
    }

    /**
     * Builds text rows for virtual agents, including quick reply lists. It applies the default or
     * configured bubble, then the buttons, then the avatar, then the border padding.
     */
    private fun createVirtualAgentView(
        message: VirtualAgentChatMessage,
        convertView: View?,
        parent: ViewGroup?,
        hasHeader: Boolean,
        hasTimestamp: Boolean,
    ): View {
        // Read from ujetStyle rather than from stylesProvider, unlike the bubble styles.
        val chatQuickReplyButtonsStyle =
            ujetStyle.customStylesOptions?.chatQuickReplyButtonsStyle

        // INDIVIDUAL selects separate pills; any other value, including null, selects the grouped
        // layout.
        val layout =
            when (chatQuickReplyButtonsStyle) {
                QuickReplyButtonsStyle.INDIVIDUAL ->
                    R.layout.ujet_view_chat_message_virtual_agent_individual_pills
                else -> R.layout.ujet_view_chat_message_virtual_agent_grouped_pills
            }

        val view = inflateLayout(convertView, layout, parent)
        val message2 = view.findViewById<View>(R.id.message) as MarkdownTextView

        UjetViewStyler.styleRemoteChatText(ujetStyle, message2)
        UjetViewStyler.styleRemoteChatLinkText(ujetStyle, message2)

        // Setup markdown to render as HTML.
        setMessageText(message2, message.message,true)

        val agentMessageBubbles = stylesProvider.ujetStylesOptions?.chatStyles?.agentMessageBubbles

        // As in the human agent branch, the default drawable is only used when no agent bubble
        // background is configured.
        val isCustomDrawable = StyleUtil.isBackgroundStyleAvailable(
            context,
            agentMessageBubbles?.backgroundColor,
            agentMessageBubbles?.cornerRadius,
            agentMessageBubbles?.border
        )

        if (!isCustomDrawable) {
            message2.background = ContextCompat.getDrawable(
                context,
                R.drawable.ujet_chat_message_background_virtual_agent
            )
            message2.background.setTint(
                ujetStyle.chatVirtualAgentMessageBubbleBorderColor,
                BlendModeCompat.SRC_IN
            )
            StyleUtil.applyCornerRadiusToDefaultStyle(
                agentMessageBubbles?.cornerRadius,
                message2.background as? GradientDrawable
            )
            // The default drawable also gets the configured border width and colour, with the
            // virtual agent border colour as the fallback colour.
            StyleUtil.applyBorderWidthToDefaultStyle(
                context,
                agentMessageBubbles?.border?.color,
                agentMessageBubbles?.border?.width,
                ujetStyle.chatVirtualAgentMessageBubbleBorderColor,
                message2.background as? GradientDrawable
            )
        }

        StyleUtil.updateFontStyle(context, message2, agentMessageBubbles?.font)

        StyleUtil.updateBackgroundStyle(
            message2,
            agentMessageBubbles?.backgroundColor,
            agentMessageBubbles?.cornerRadius,
            agentMessageBubbles?.border
        )

        // The timestamp depends only on the group END edge, as for other agent rows.
        bindTimestamp(view, message, hasTimestamp)

        // The following code deals with the quick reply buttons.
        val quickReplyList = view.findViewById<View>(R.id.quick_reply_list)
        // Every button and the list are hidden first, so a recycled row shows no buttons from an
        // earlier message.
        quickReplyList.visibility = View.GONE
        for (buttonId in inlineButtonIds) {
            view.findViewById<View>(buttonId).visibility = View.GONE
        }

        // Only quick reply list messages show buttons here; other virtual agent messages keep them
        // all hidden.
        if (message is VirtualAgentQuickReplyListChatMessage) {
            // When the flag is false the buttons stay hidden even though the message has them.
            if (message.quickReplyButtonsVisible) {
                // Only the first five buttons are shown. Example: seven buttons show the first
                // five and drop the rest.
                message.quickReplyButtons
                    .take(inlineButtonIds.size)
                    .forEachIndexed { index, quickReplyButton ->
                        quickReplyList.visibility = View.VISIBLE

                        // Button i is bound to the i-th id, so order in the message is order on
                        // screen.
                        val button = view.findViewById<MaterialButton>(inlineButtonIds[index])
                        button.visibility = View.VISIBLE

                        // Individual pills get styling that depends on their index; grouped pills
                        // all get the primary button style.
                        if (ujetStyle.customStylesOptions?.chatQuickReplyButtonsStyle ==
                            QuickReplyButtonsStyle.INDIVIDUAL
                        ) {
                            UjetViewStyler.styleChatQuickReplyIndividualButton(
                                ujetStyle, index, button
                            )
                        } else {
                            UjetViewStyler.stylePrimaryButton(ujetStyle, button)
                        }

                        button.text = quickReplyButton.title
                        // The click passes both the message and the chosen button to the listener,
                        // if one is set.
                        button.setOnClickListener {
                            listener?.onQuickReplyButtonClicked(
                                message,
                                quickReplyButton
                            )
                        }
                    }
            }
        }

        // Runs before the border padding, so the minimum padding it enforces comes first and the
        // border padding is added on top.
        bindAgentAvatar(view, message, hasHeader)

        val messagePadding = StyleUtil
            .getTextPaddingWithInBorder(
                agentMessageBubbles?.cornerRadius,
                agentMessageBubbles?.border?.width
            ) ?: 0

        message2.setPaddingRelative(
            message2.paddingStart + messagePadding,
            message2.paddingTop + messagePadding,
            message2.paddingEnd + messagePadding,
            message2.paddingBottom + messagePadding
        )

        return view
    }

    /**
     * Used for notifications, transfer messages and the empty fallback row, all styled as system
     * messages.
     */
    private fun createNotificationView(text: String, convertView: View?, parent: ViewGroup?): View {
        val view = inflateLayout(convertView, R.layout.ujet_view_chat_message_notification, parent)
        val messageTextView = view.findViewById<TextView>(R.id.message)

        UjetViewStyler.styleSecondaryText(ujetStyle, messageTextView)
        UjetViewStyler.styleSecondaryLinkText(ujetStyle, messageTextView)
        UjetViewStyler.overrideTypeface(ujetStyle, messageTextView)

        // The text is parsed as HTML in legacy mode, so tags in the message are rendered, not
        // shown.
        messageTextView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

        val systemMessages = stylesProvider.ujetStylesOptions?.chatStyles?.systemMessages

        StyleUtil.updateFontStyle(context, messageTextView, systemMessages?.font)

        StyleUtil.updateBackgroundStyle(
            messageTextView,
            systemMessages?.backgroundColor,
            systemMessages?.cornerRadius,
            systemMessages?.border
        )

        // Border padding is added to the current padding after the background style is set.
        val messagePadding = StyleUtil
            .getTextPaddingWithInBorder(
                systemMessages?.cornerRadius,
                systemMessages?.border?.width
            ) ?: 0

        messageTextView.setPaddingRelative(
            messageTextView.paddingStart + messagePadding,
            messageTextView.paddingTop + messagePadding,
            messageTextView.paddingEnd + messagePadding,
            messageTextView.paddingBottom + messagePadding
        )

        return view
    }

    /**
     * Receives user actions from all rows; it may be null, in which case clicks have no effect.
     */
    var listener: ChatAdapterListener? = null

    /**
     * Quick reply, resend and chat-ended events are all sent through this single interface.
     */
    interface ChatAdapterListener {
        fun onQuickReplyButtonClicked(message: VirtualAgentQuickReplyChatMessage, button: QuickReplyButton)
        fun onResendMessage(message: SendableChatMessage)
        fun onChatEndedButtonClicked()
    }

    /**
     * Sets the text one of four ways. HTML from RegexReplacer is used when the replacer changed
     * the text, useDefaultLink is true and the text lacks the {{ ... | ... }} markup. Otherwise
     * the link markup is formatted, a URL is linkified, or the text is set as plain text.
     */
    private fun setMessageText(messageTextView: MarkdownTextView, message: String, useDefaultLink: Boolean) {
        val formattedText = RegexReplacer.replace(message)

        // Unchanged text skips the HTML path and goes to the markup checks below.
        if (formattedText != message) {
            // Only the first {{, | and }} are found, and they must appear in that order. Example:
            // "{{a | b}}" qualifies, while "}} {{ |" does not.
            val linkMarkupStartIndex = message.indexOf("{{")
            val linkTextIndex = message.indexOf(" | ")
            val linkMarkupEndIndex = message.indexOf("}}")

            val isLinkWithTextAndMarkup = linkMarkupStartIndex != -1 &&
                linkTextIndex != -1 && linkMarkupEndIndex != -1 &&
                linkMarkupStartIndex < linkTextIndex && linkTextIndex < linkMarkupEndIndex

            // Greetings pass false, so they never use the HTML path even when the replacer changed
            // their text.
            if (!isLinkWithTextAndMarkup && useDefaultLink) {
                messageTextView.setHtml(formattedText)
                return
            }
        }

        // New markup format. The message is marked up we should
        // render the text and strip out the markup
        if (LinkTextUtils.isLinkMarkup(message)) {
            // Builds the linked text with the application context and a null third argument.
            messageTextView.text = LinkTextUtils.formatLinks(
                message, context.applicationContext, null
            )

            // Made clickable so the formatted links can be tapped.
            messageTextView.isClickable = true
        } else if (ValidationUtils.isValidUrl(message)) {
            // Text that passes ValidationUtils.isValidUrl is linkified as a whole.
            TextLinkifier.linkify(messageTextView, message, null)
        } else {
            messageTextView.text = message
        }
    }

    /**
     * Loads a local or remote image into [imageView], its corners clipped to [cornerRadius] px.
     */
    private fun loadImage(imageView: ImageView, path: String?, cornerRadius: Int) {
        // A zero or negative radius skips clipping and leaves the view's outline settings as they
        // are.
        if (cornerRadius > 0) {
            // The outline is computed from the view's size at draw time, so it follows the image
            // view after layout.
            imageView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
                }
            }
            // Without clipToOutline the rounded outline would only affect shadows, not the drawn
            // image.
            imageView.clipToOutline = true
        }
        // The path may be local or remote; ImageLoader is built from the image view's context.
        ImageLoader(imageView.context).fromPath(path).into(imageView)
    }

    /**
     * Set timestamp text view.
     */
    private fun setTimestampText(timestamp: TextView, date: Date) {
        // Only the font is taken from the configured timestamp style; colour comes from the
        // tertiary text style.
        val dateStyles = stylesProvider.ujetStylesOptions?.chatStyles?.timeStamps
        val customTypeface =  dateStyles?.font

        // A new formatter is made on each call, using the current locale and the device's default
        // time zone.
        val currentLocale = LocaleUtils.getCurrentLocale(timestamp.context)
        val timeZone = Calendar.getInstance().timeZone
        // 12-hour format. Example: a 14:05 time in an English locale reads "2:05 PM".
        val formatter = SimpleDateFormat("h:mm a", currentLocale)
        formatter.timeZone = timeZone
        timestamp.text = formatter.format(date)

        UjetViewStyler.styleTertiaryText(ujetStyle, timestamp)
        UjetViewStyler.overrideTypeface(ujetStyle, timestamp)

        // Runs last so a configured font replaces the typeface set by overrideTypeface.
        StyleUtil.updateFontStyle(context, timestamp, customTypeface)
    }

    /**
     * Agent name and avatar settings used to bind an agent message header.
     */
    internal data class ChatHeaderConfig(
        val agentName: String?,
        val avatarBorderColor: Int,
        val avatarUrl: String?,
        @DrawableRes val defaultAvatarDrawable: Int
    )
}
