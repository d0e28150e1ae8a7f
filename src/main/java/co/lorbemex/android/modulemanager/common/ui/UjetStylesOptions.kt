package co.lorbemex.android.modulemanager.common.ui

import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.common.ui.domain.ChatStyles
import co.lorbemex.android.modulemanager.entrypoints.ui.UjetUI

/**
 * Each property is read from the builder once, at construction, so builder calls after build()
 * don't change an existing instance.
 */
class UjetStylesOptions private constructor(builder: Builder) {

    companion object {
        enum class QuickReplyButtonsStyle {
            GROUPED,
            INDIVIDUAL
        }
    }

    /**
     * Null when the builder setter was never called.
     */
    val chatQuickReplyButtonsStyle: QuickReplyButtonsStyle? =
        builder.chatQuickReplyButtonsStyle
    val chatStyles: ChatStyles? = builder.chatStyles

    class Builder {

        internal var chatQuickReplyButtonsStyle: QuickReplyButtonsStyle? = null

        internal var chatStyles: ChatStyles? = null

        /**
         * Configure styles for the chat screen
         *
         * @param chatStyles
         * @return Builder
         */
        fun setChatStyles(chatStyles: ChatStyles): Builder {
            this.chatStyles = chatStyles
            return this
        }

        /**
         * Builds the styles for the chat screen from the provided json
         *
         * @param chatStylesJson
         * @return Builder
         */
        fun setChatStyles(chatStylesJson: String?): Builder {
            // Overwrites any ChatStyles set earlier, so the last setChatStyles call wins. The
            // UjetUI entry point is looked up on every call, and a null JSON string is passed to
            // it unchanged.
            this.chatStyles =
                EntryPointFactory.provideEntryPoint(UjetUI::class.java)
                    .buildChatStylesFromJson(chatStylesJson)
            return this
        }

        /**
         * Api to specify how the quick reply buttons are displayed in UJET.
         *
         * Quick reply buttons can be configured as either a grouped list or individual items.
         *
         * @param chatQuickReplyButtonsStyle The style of quick reply buttons, either INDIVIDUAL or GROUPED.
         * @return Returns the current instance of [Builder] for method chaining.
         */
        fun setChatQuickReplyButtonsStyle(
            chatQuickReplyButtonsStyle: QuickReplyButtonsStyle,
        ): Builder {
            this.chatQuickReplyButtonsStyle = chatQuickReplyButtonsStyle
            return this
        }

        fun build(): UjetStylesOptions {
            return UjetStylesOptions(this)
        }
    }

}
