package co.lorbemex.android.modulemanager

interface Configurable {
    /**
     * If this module is enabled.
     */
    fun isEnabled(): Boolean = true
    /**
     * Receives the map given to ModuleManager.configure, which is empty when EntryPointFactory
     * starts configuration.
     */
    fun configure(configurationsMap: Map<String, Any>)
}
