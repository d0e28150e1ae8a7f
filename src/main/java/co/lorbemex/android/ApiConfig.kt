/*
 * Builds and holds the SDK's process-wide configuration. loadConfiguration looks up the company
 * key, subdomain and company name in private SharedPreferences, then in manifest meta-data, then
 * in string resources. It derives the API endpoint and adds the caller's UjetOption values plus
 * the app's package and version data. It stores the result in INSTANCE and then installs a
 * RemoteLogger on Logger2. instance reads INSTANCE, so loadConfiguration has to run first: reading
 * the lateinit field earlier throws UninitializedPropertyAccessException.
 */
package co.lorbemex.android

import android.content.Context
import android.content.SharedPreferences
import co.lorbemex.android.data.LocalRepository
import co.lorbemex.android.modulemanager.common.ui.UjetStylesOptions

class UjetConfig(
    val companyKey: String,
    val companyName: String,
    val endpointUrl: String,
    val newRelicKey: String?,
    val fallbackPhoneNumber: String?,
    val logLevel: Int,
    val defaultLanguage: String?,
    val uiStyle: Int,
    val appVersionName: String,
    val appVersion: String,
    val uncaughtExceptionHandlerEnabled: Boolean,
    val pstnFallbackSensitivity: Double,
    val darkModeEnabled: Boolean,
    val showSingleChannelEnabled: Boolean,
    val autoMinimizeCallView: Boolean,
    val removeAgentIconBorderEnabled: Boolean,
    val staticFontSizeInPickerView: Boolean,
    val hideMediaAttachmentInChat: Boolean,
    val ignoreReadPhoneStatePermission: Boolean,
    val appIdentifier: String,
    val customChatHeaderTitle: String?,
    val ujetStylesOptions: UjetStylesOptions?,
    val blockChatTerminationByEndUser: Boolean,
    /**
     * Whether the chat list leaves out the "chat ended" message; no option sets it, so it is shown.
     */
    val hideChatEndedMessage: Boolean = false
) {

    /**
     * The is-prefixed properties return the matching constructor flag unchanged, giving callers a
     * second name for the same value.
     */
    val isUncaughtExceptionHandlerEnabled: Boolean get() = uncaughtExceptionHandlerEnabled
    val isDarkModeEnabled: Boolean get() = darkModeEnabled
    val isShowSingleChannelEnabled: Boolean get() = showSingleChannelEnabled
    val isAutoMinimizeCallView: Boolean get() = autoMinimizeCallView
    val isRemoveAgentIconBorderEnabled: Boolean get() = removeAgentIconBorderEnabled
    val isHideMediaAttachmentInChat: Boolean get() = hideMediaAttachmentInChat
    val isIgnoreReadPhoneStatePermission: Boolean get() = ignoreReadPhoneStatePermission

    /**
     * API configuration store
     */
    companion object {

        /**
         * Set by loadConfiguration; each further call replaces the previous configuration.
         */
        lateinit var INSTANCE: UjetConfig

        @JvmStatic
        val instance: UjetConfig
            get() = INSTANCE

        /**
         * Throws InternalException when the company key, subdomain or company name can't be found
         * in any of its three sources.
         */
        @JvmStatic
        fun loadConfiguration(context: Context, ujetOption: UjetOption): UjetConfig {
            // Values written to this private file take priority over manifest meta-data for the
            // three company fields. The file also supplies the endpoint, the New Relic key and the
            // style.
            val prefs: SharedPreferences = context.getSharedPreferences(
                "co.lorbemex.android.internal.config",
                Context.MODE_PRIVATE
            )

            // The run block yields the stored value, or the meta-data when the stored one is null
            // or empty. If that is empty too, the string resource is tried, and only then is the
            // exception thrown. Subdomain and company name follow the same three steps.
            val companyKey = run {
                val key = prefs.getString("company_key", null)
                if (key.isNullOrEmpty()) AppInfoUtils.getMetaData(
                    context,
                    "co.lorbemex.android.companyKey"
                ) else key
            }.takeUnless { it.isNullOrEmpty() }
                ?: AppInfoUtils.getStringResource(context, "ujet_company_key")?.takeUnless { it.isNullOrEmpty() }
                ?: throw InternalException("Please put 'co.lorbemex.android.companyKey' in AndroidManifest.xml")

            // The subdomain is required even when an explicit endpoint is configured, because it
            // is resolved before the endpoint is chosen.
            val subdomain = run {
                val key = prefs.getString("subdomain", null)
                if (key.isNullOrEmpty()) AppInfoUtils.getMetaData(
                    context,
                    "co.lorbemex.android.subdomain"
                ) else key
            }.takeUnless { it.isNullOrEmpty() }
                ?: AppInfoUtils.getStringResource(context, "ujet_subdomain")?.takeUnless { it.isNullOrEmpty() }
                ?: throw InternalException("Please put 'co.lorbemex.android.subdomain' in AndroidManifest.xml")

            val companyName = run {
                val key = prefs.getString("company_name", null)
                if (key.isNullOrEmpty()) AppInfoUtils.getMetaData(
                    context,
                    "co.lorbemex.android.companyName"
                ) else key
            }.takeUnless { it.isNullOrEmpty() }
                ?: AppInfoUtils.getStringResource(context, "ujet_company_name")?.takeUnless { it.isNullOrEmpty() }
                ?: throw InternalException("Please put 'co.lorbemex.android.companyName' in AndroidManifest.xml")

            // Unlike the company fields, manifest meta-data wins here. With no meta-data URL, the
            // stored endpoint_url is used, or else the default URL built from the subdomain. A
            // meta-data URL containing ".ujet." is also replaced by that default. Any other URL
            // gets a trailing slash if it lacks one, so a value ending in "/v2" becomes "/v2/".
            val endpointUrl = run {
                val url = AppInfoUtils.getMetaData(context, "co.lorbemex.android.companyUrl")
                when {
                    url.isNullOrEmpty() -> {
                        val endpointUrl = prefs.getString("endpoint_url", null)
                        if (endpointUrl.isNullOrEmpty()) {
                            "https://$subdomain.api.lorbemex.co/api/v2/"
                        } else {
                            endpointUrl
                        }
                    }

                    !url.contains(".ujet.") -> {
                        if (!url.endsWith("/")) "$url/" else url
                    }

                    else -> "https://$subdomain.api.lorbemex.co/api/v2/"
                }
            }
            val newRelicKey = prefs.getString("new_relic_key", null)
            // Falls back to the R.style.Ujet theme when no style has been stored.
            val uiStyle = prefs.getInt("ujet_style", R.style.Ujet)
            val appIdentifier = context.applicationContext.packageName
            val appVersionName = AppInfoUtils.getVersionName(context)
            val appVersion = AppInfoUtils.getVersionInfo(context)
            // Positional arguments must match the constructor order exactly. Several neighbours
            // are Booleans or nullable Strings, so a swap would still compile.
            val apiConfig = UjetConfig(
                companyKey, companyName, endpointUrl, newRelicKey,
                ujetOption.fallbackPhoneNumber, ujetOption.logLevel, ujetOption.defaultLanguage,
                uiStyle, appVersionName, appVersion, ujetOption.isUncaughtExceptionHandlerEnabled,
                ujetOption.pstnFallbackSensitivity, ujetOption.isDarkModeEnabled,
                ujetOption.isShowSingleChannelEnabled, ujetOption.autoMinimizeCallView,
                ujetOption.isRemoveAgentIconBorderEnabled, ujetOption.staticFontSizeInPickerView,
                ujetOption.hideMediaAttachmentInChat, ujetOption.ignoreReadPhoneStatePermission,
                appIdentifier, ujetOption.customChatHeaderTitle, ujetOption.ujetStylesOptions,
                ujetOption.blockChatTerminationByEndUser
            )
            // INSTANCE is set before the remote logger is built, so any code run during that setup
            // that reads instance sees this configuration.
            INSTANCE = apiConfig

            // Load remote logger
            val configuration = ServiceProvider.provideConfiguration()
            val appExecutors = ServiceProvider.provideAppExecutors()
            val localRepository =
                LocalRepository.getInstance(context, ServiceProvider.provideConfiguration())
            Logger2.remoteLogger =
                RemoteLogger(
                    context,
                    configuration,
                    appExecutors,
                    localRepository
                )

            return apiConfig
        }
    }
}

/**
 * The network layer names the configuration ApiConfig.
 */
typealias ApiConfig = UjetConfig
