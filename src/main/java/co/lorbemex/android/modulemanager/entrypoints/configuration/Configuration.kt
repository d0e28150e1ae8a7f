/*
 * Describes, as read-only properties, the settings the module reads: company and endpoint
 * identity, app version strings, feature switches, styling, logging and a fallback phone number.
 * Its companion holds an internal default whose getters all return constants: empty strings,
 * false, 0, 0.0 or null. Because each default getter is a literal, reading the default never fails
 * and gives the same value on every read.
 */
package co.lorbemex.android.modulemanager.entrypoints.configuration

import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions

interface Configuration {

    val companyKey: String

    val companyName: String

    val endpointUrl: String

    val appIdentifier: String

    val appVersion: String

    val appVersionName: String

    val isUncaughtExceptionHandlerEnabled: Boolean

    val isAutoMinimizeCallView: Boolean

    val pstnFallbackSensitivity: Double

    /**
     * One of the nullable settings, along with ujetStylesOptions, loggerAccessKey and
     * fallbackPhoneNumber. The default returns null for each of them, so readers must handle a
     * missing value.
     */
    val defaultLanguage: String?

    val isRemoveAgentIconBorderEnabled: Boolean

    val isDarkModeEnabled: Boolean

    val isIgnoreReadPhoneStatePermission: Boolean

    val isHideMediaAttachmentInChat: Boolean

    val isShowSingleChannelEnabled: Boolean

    val ujetStylesOptions: UjetStylesOptions?

    val ujetStyleId: Int

    val loggerAccessKey: String?

    val logLevel: Int

    val staticFontSizeInPickerView: Boolean

    val fallbackPhoneNumber: String?

    companion object {
        // An anonymous object created once when the companion is first used. Every getter returns
        // a literal, so it keeps no state of its own.
        internal val defaultImplementation: Configuration = object : Configuration {

            override val companyKey: String
                get() = ""
            override val companyName: String
                get() = ""
            override val endpointUrl: String
                get() = ""

            override val appIdentifier: String
                get() = ""

            override val appVersion: String
                get() = ""

            override val appVersionName: String
                get() = ""

            override val isUncaughtExceptionHandlerEnabled: Boolean
                get() = false

            override val isAutoMinimizeCallView: Boolean
                get() = false

            override val pstnFallbackSensitivity: Double
                get() = 0.0

            override val defaultLanguage: String?
                get() = null

            override val isRemoveAgentIconBorderEnabled: Boolean
                get() = false

            override val isDarkModeEnabled: Boolean
                get() = false

            override val isIgnoreReadPhoneStatePermission: Boolean
                get() = false

            override val isHideMediaAttachmentInChat: Boolean
                get() = false

            override val isShowSingleChannelEnabled: Boolean
                get() = false

            override val ujetStylesOptions: UjetStylesOptions?
                get() = null

            override val ujetStyleId: Int
                get() = 0

            override val loggerAccessKey: String?
                get() = null

            override val logLevel: Int
                get() = 0

            override val staticFontSizeInPickerView: Boolean
                get() = false

            override val fallbackPhoneNumber: String?
                get() = null
        }
    }
}
