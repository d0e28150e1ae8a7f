/*
 * Exposes the SDK's loaded settings through the module manager's Configuration interface. Each
 * getter reads UjetConfig.instance at the moment it is called instead of copying values at
 * construction, so callers see whatever that instance holds at the time. UjetConfigurator
 * registers an instance of this class as the Configuration entry point.
 */
package co.lorbemex.android.configurator

import co.lorbemex.android.UjetConfig
import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions
import co.lorbemex.android.modulemanager.entrypoints.configuration.Configuration

/**
 * Holds no state of its own; every property delegates straight to UjetConfig.instance, so it
 * depends on UjetConfig having been loaded before any property is read.
 */
internal class ConfigurationProvider : Configuration {
    override val appIdentifier: String
        get() = UjetConfig.instance.appIdentifier

    override val appVersion: String
        get() = UjetConfig.instance.appVersion

    override val appVersionName: String
        get() = UjetConfig.instance.appVersionName

    override val companyKey: String
        get() = UjetConfig.instance.companyKey

    override val companyName: String
        get() = UjetConfig.instance.companyName

    override val defaultLanguage: String?
        get() = UjetConfig.instance.defaultLanguage

    override val endpointUrl: String
        get() = UjetConfig.instance.endpointUrl

    override val fallbackPhoneNumber: String?
        get() = UjetConfig.instance.fallbackPhoneNumber

    override val isAutoMinimizeCallView: Boolean
        get() = UjetConfig.instance.isAutoMinimizeCallView

    override val isDarkModeEnabled: Boolean
        get() = UjetConfig.instance.isDarkModeEnabled

    override val isIgnoreReadPhoneStatePermission: Boolean
        get() = UjetConfig.instance.isIgnoreReadPhoneStatePermission

    override val isHideMediaAttachmentInChat: Boolean
        get() = UjetConfig.instance.isHideMediaAttachmentInChat

    override val isRemoveAgentIconBorderEnabled: Boolean
        get() = UjetConfig.instance.isRemoveAgentIconBorderEnabled

    override val isShowSingleChannelEnabled: Boolean
        get() = UjetConfig.instance.isShowSingleChannelEnabled

    override val isUncaughtExceptionHandlerEnabled: Boolean
        get() = UjetConfig.instance.isUncaughtExceptionHandlerEnabled

    override val logLevel: Int
        get() = UjetConfig.instance.logLevel

    /**
     * The interface name differs from the source field: the logger access key is taken from
     * newRelicKey.
     */
    override val loggerAccessKey: String?
        get() = UjetConfig.instance.newRelicKey

    override val pstnFallbackSensitivity: Double
        get() = UjetConfig.instance.pstnFallbackSensitivity

    override val staticFontSizeInPickerView: Boolean
        get() = UjetConfig.instance.staticFontSizeInPickerView

    /**
     * The style id is served from UjetConfig's uiStyle field, not from a field named after the
     * style id.
     */
    override val ujetStyleId: Int
        get() = UjetConfig.instance.uiStyle

    override val ujetStylesOptions: UjetStylesOptions?
        get() = UjetConfig.instance.ujetStylesOptions
}
