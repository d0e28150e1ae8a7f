package co.lorbemex.android

import android.util.Log
import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions

/**
 * A class that allows developers to provide the information when initializing the SDK.
 *
 */
class UjetOption private constructor(builder: Builder) {
    /**
     * Defaults to Log.WARN. setLogLevel keeps it within Log.VERBOSE to Log.ASSERT.
     */
    val logLevel: Int
    val defaultLanguage: String?
    val fallbackPhoneNumber: String?
    val isUncaughtExceptionHandlerEnabled: Boolean
    /**
     * Stays 0.0 when setNetworkSensitivity is never called. The 0.85 default applies only when a
     * negative value is passed.
     */
    val pstnFallbackSensitivity: Double
    val isDarkModeEnabled: Boolean
    val isShowSingleChannelEnabled: Boolean
    val autoMinimizeCallView: Boolean
    val isRemoveAgentIconBorderEnabled: Boolean
    val staticFontSizeInPickerView: Boolean
    val hideMediaAttachmentInChat: Boolean
    val ignoreReadPhoneStatePermission: Boolean
    /**
     * Null unless setCobrowseLicenseKey was called. The setter takes a non-null key, so it cannot
     * clear an earlier value.
     */
    val cobrowseLicenseKey: String?
    val ujetStylesOptions: UjetStylesOptions?
    val customChatHeaderTitle: String?
    val blockChatTerminationByEndUser: Boolean

    /**
     * A Builder class that allows developers to customize options for UjetOption.
     *
     */
    class Builder {
        // log level
        internal var logLevel: Int = Log.WARN

        // default language
        internal var defaultLanguage: String? = null

        // fallback phone number
        internal var fallbackPhoneNumber: String? = null

        // uncaught exception handler
        internal var uncaughtExceptionHandlerEnabled = true

        // pstn fallback sensitivity
        internal var networkSensitivity = 0.0

        // dark mode
        internal var isDarkModeEnabled: Boolean = false

        // single channel
        internal var isShowSingleChannelEnabled: Boolean = false

        // auto minimize call view
        internal var autoMinimizeCallView: Boolean = false

        // remove the agent icon's border
        internal var isRemoveAgentIconBorderEnabled: Boolean = false

        // static font size
        internal var staticFontSizeInPickerView: Boolean = false

        // hide media attachment
        internal var hideMediaAttachmentInChat: Boolean = false

        // 'Read phone state' permission
        internal var ignoreReadPhoneStatePermission: Boolean = false

        // the cobrowse license key
        internal var cobrowseLicenseKey: String? = null

        // ujet styles options
        internal var ujetStylesOptions: UjetStylesOptions? = null

        // the custom header title when in chat
        internal var customChatHeaderTitle: String? = null

        // blocks the chat termination by end user
        internal var blockChatTerminationByEndUser: Boolean = false

        /**
         * Create UjetOption with the current properties.
         *
         * @return UjetOption
         */
        fun build(): UjetOption {
            // Each call copies the builder's current values into a new instance. The builder can
            // be changed and built again without affecting options already built.
            return UjetOption(this)
        }

        /**
         * Set the flag indicating whether hide the call view options or not
         *
         * @param autoMinimizeCallView true to minimize automatically (default: false)
         * @return Builder
         */
        fun setAutoMinimizeCallView(autoMinimizeCallView: Boolean): Builder {
            // Every setter mutates this builder and returns it so calls can chain. The last call
            // for a field wins.
            this.autoMinimizeCallView = autoMinimizeCallView
            return this
        }

        /**
         * Block to allow the termination of chat by the end-user.
         *
         * @param blockChatTerminationByEndUser true if block the chat termination by the end-user
         */
        fun setBlockChatTerminationByEndUser(blockChatTerminationByEndUser: Boolean): Builder {
            this.blockChatTerminationByEndUser = blockChatTerminationByEndUser
            return this
        }

        /**
         * Sets the cobrowse license key.
         *
         * @param cobrowseLicenseKey the cobrowse license key
         * @return Builder
         */
        fun setCobrowseLicenseKey(cobrowseLicenseKey: String): Builder {
            this.cobrowseLicenseKey = cobrowseLicenseKey
            return this
        }

        /**
         * Set a custom chat header title instead of the agent name.
         *
         * @param customChatHeaderTitle Custom chat header title.
         * @return Builder
         */
        fun setCustomChatHeaderTitle(customChatHeaderTitle: String?): Builder {
            // Null is accepted here and clears any title set earlier.
            this.customChatHeaderTitle = customChatHeaderTitle
            return this
        }

        /**
         * Set the flag indicating whether dark mode is supported.
         *
         * @param darkModeEnabled true to enable dark mode (default: false)
         * @return Builder
         */
        fun setDarkModeEnabled(darkModeEnabled: Boolean): Builder {
            isDarkModeEnabled = darkModeEnabled
            return this
        }

        /**
         * Set the default language to be used when initializing the settings.
         *
         * @param language locale language (e.g. zh, zh-CN, zh-Hans)
         * @return Builder
         */
        fun setDefaultLanguage(language: String?): Builder {
            // Null is accepted here and clears any language set earlier.
            defaultLanguage = language
            return this
        }

        /**
         * Sets the fallback phone number.
         *
         * @param fallbackPhoneNumber The fallback phone number to replace the phone number set by the server.
         * @return Builder
         */
        fun setFallbackPhoneNumber(fallbackPhoneNumber: String): Builder {
            this.fallbackPhoneNumber = fallbackPhoneNumber
            return this
        }

        /**
         * Hide the media attachment icon when a user sends a chat message.
         *
         * @param hideMediaAttachmentInChat true to hide the media attachment icon in the chat (default: false)
         * @return Builder
         */
        fun setHideMediaAttachmentInChat(hideMediaAttachmentInChat: Boolean): Builder {
            this.hideMediaAttachmentInChat = hideMediaAttachmentInChat
            return this
        }

        /**
         * Sets the flag to ignore the 'Read phone state' permission when placing a cellular call.
         *
         * @param ignoreReadPhoneStatePermission true to ignore 'Read phone state' permission.
         * @return Builder
         */
        fun setIgnoreReadPhoneStatePermission(ignoreReadPhoneStatePermission: Boolean): Builder {
            this.ignoreReadPhoneStatePermission = ignoreReadPhoneStatePermission
            return this
        }

        /**
         * Set the log level. Values out of range fall back to Log.ERROR.
         *
         * @param level Log.VERBOSE ~ Log.ASSERT
         * @return Builder
         */
        fun setLogLevel(level: Int): Builder {
            // Out-of-range values become Log.ERROR, not the Log.WARN default. With VERBOSE = 2 and
            // ASSERT = 7, setLogLevel(0) and setLogLevel(9) both store 6 (ERROR), while
            // setLogLevel(3) stores 3.
            logLevel = if (level < Log.VERBOSE || level > Log.ASSERT) Log.ERROR else level
            return this
        }

        /**
         * Set the sensitivity of the network when switching from VoIP to PSTN.
         *
         * @param sensitivity a require-sensitivity value between 0.0 and 1.0 (negative values use 0.85)
         * @return Builder
         */
        fun setNetworkSensitivity(sensitivity: Double): Builder {
            // Negative input maps to 0.85, and anything above 1.0 is capped. For example, -0.2
            // gives 0.85, 1.5 gives 1.0 and 0.3 stays 0.3.
            networkSensitivity =
                    if (sensitivity < 0.0) DEFAULT_FALLBACK_SENSITIVITY else minOf(sensitivity, 1.0)
            return this
        }

        /**
         * Set the flag for removing the border of an agent image in chat
         *
         * @param isRemoveAgentIconBorderEnabled true to remove the border of the agent's image
         * @return Builder
         */
        fun setShowAgentIconBorderEnabled(isRemoveAgentIconBorderEnabled: Boolean): Builder {
            // The argument is stored unchanged in isRemoveAgentIconBorderEnabled, so passing true
            // removes the border.
            this.isRemoveAgentIconBorderEnabled = isRemoveAgentIconBorderEnabled
            return this
        }

        /**
         * To show or hide the single channel
         *
         * @param isShowSingleChannelEnabled enable show or hide the single channel
         * @return Builder
         */
        fun setShowSingleChannelEnabled(isShowSingleChannelEnabled: Boolean): Builder {
            this.isShowSingleChannelEnabled = isShowSingleChannelEnabled
            return this
        }

        /**
         * Set the flag indicating whether use the static font size for left drawer icons or not.
         *
         * @param staticFontSizeInPickerView the boolean flag to show the static font size.
         * @return Builder
         */
        fun setStaticFontSizeInPickerView(staticFontSizeInPickerView: Boolean): Builder {
            this.staticFontSizeInPickerView = staticFontSizeInPickerView
            return this
        }

        /**
         * Set UJET Styles Options.
         *
         * @param ujetStylesOptions UJET Styles Options
         * @return Builder
         */
        fun setUjetStylesOptions(ujetStylesOptions: UjetStylesOptions): Builder {
            this.ujetStylesOptions = ujetStylesOptions
            return this
        }

        /**
         * Set a flag to indicate if the default uncaughtExceptionHandler should be used or not.
         *
         * @param uncaughtExceptionHandlerEnabled true to enable UncaughtExceptionHandler (default: true)
         * @return Builder
         */
        fun setUncaughtExceptionHandlerEnabled(uncaughtExceptionHandlerEnabled: Boolean): Builder {
            this.uncaughtExceptionHandlerEnabled = uncaughtExceptionHandlerEnabled
            return this
        }
    }

    /**
     * Creates UjetOption
     *
     * @param builder the Builder class
     */
    init {
        // Fields are read once, here, so later builder changes never reach this instance. Object
        // values such as ujetStylesOptions share the reference rather than a copy.
        logLevel = builder.logLevel
        defaultLanguage = builder.defaultLanguage
        fallbackPhoneNumber = builder.fallbackPhoneNumber
        // The builder names this uncaughtExceptionHandlerEnabled, and it defaults to true, unlike
        // the other flags.
        isUncaughtExceptionHandlerEnabled = builder.uncaughtExceptionHandlerEnabled
        // The builder keeps this as networkSensitivity. It is already limited to the 0.0 to 1.0
        // range by the setter, or is 0.0 if the setter was not called.
        pstnFallbackSensitivity = builder.networkSensitivity
        isDarkModeEnabled = builder.isDarkModeEnabled
        isShowSingleChannelEnabled = builder.isShowSingleChannelEnabled
        this.autoMinimizeCallView = builder.autoMinimizeCallView
        this.isRemoveAgentIconBorderEnabled = builder.isRemoveAgentIconBorderEnabled
        this.staticFontSizeInPickerView = builder.staticFontSizeInPickerView
        hideMediaAttachmentInChat = builder.hideMediaAttachmentInChat
        ignoreReadPhoneStatePermission = builder.ignoreReadPhoneStatePermission
        cobrowseLicenseKey = builder.cobrowseLicenseKey
        ujetStylesOptions = builder.ujetStylesOptions
        customChatHeaderTitle = builder.customChatHeaderTitle
        blockChatTerminationByEndUser = builder.blockChatTerminationByEndUser
    }

    /**
     * As a const val this is inlined at each use site. It is used for negative sensitivity input,
     * not as the builder's initial value.
     */
    companion object {
        // default fallback sensitivity
        const val DEFAULT_FALLBACK_SENSITIVITY = 0.85
    }
}
