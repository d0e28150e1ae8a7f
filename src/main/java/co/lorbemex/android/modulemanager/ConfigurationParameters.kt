package co.lorbemex.android.modulemanager

/**
 * Keys of the map that ModuleManager.configure hands to every module.
 */
enum class ConfigurationParameters {
    COBROWSE_API_KEY
}
