package co.lorbemex.android.modulemanager

import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory

/**
 * Singleton which is EntryPoint dispatcher and provide interaction points for ModuleManager
 */
object EntryPointFactory {

    /**
     * EntryPointFactory stores all registered [Class] of entry point [EntryPointFactory.registerEntryPoint] as a key.
     * Value is a list because the modularity allows to append an entry point.
     */
    private val registeredEntryPoints =
        LinkedHashMap<Class<*>, List<Any>>()

    /**
     * EntryPointFactory stores all registered [Class] of entry point [EntryPointFactory.registerDefaultPoint] as a key.
     * Value is a default implementation of an entry point
     */
    private val defaultEntryPoints =
        LinkedHashMap<Class<*>, Any>()

    /**
     * Reading ModuleManager runs its init, which registers defaults into the maps above. If no
     * configure call has finished yet, modules are configured with an empty map.
     */
    init {
        if (!ModuleManager.initialized) {
            ModuleManager.configure(HashMap())
        }
    }

    private fun hasEntryPointForType(clazz: Class<*>) : Boolean {
        // False when nothing is registered, since the fallback list then starts with the default
        // itself.
        return provideEntryPoints(clazz).firstOrNull() != defaultEntryPoints[clazz]
    }

    fun hasCallEntryPoint(): Boolean {
        return hasEntryPointForType(CallTransportFactory::class.java)
    }

    fun hasChatEntryPoint(): Boolean {
        return hasEntryPointForType(ChatTransportFactory::class.java)
    }

    /**
     * API entry point module provider.
     */
    fun <T : Any> provideEntryPoint(clazz: Class<T>): T {
        val entryPointsCollection = registeredEntryPoints[clazz] as? List<T>
        val firstEntryPoint = entryPointsCollection?.firstOrNull()

        // The earliest registration wins over the default.
        return if (null != firstEntryPoint) {
            firstEntryPoint
        } else {
            defaultEntryPoints[clazz] as T
        }
    }

    /**
     * API entry point module provider to request a whole list of modules
     */
    fun <T> provideEntryPoints(clazz: Class<T>): List<T> {
        val entryPointsCollection = registeredEntryPoints[clazz] as? List<T>
        // An absent or empty list falls back to a one-item list holding the default.
        return if (null != entryPointsCollection && !entryPointsCollection.isEmpty()) {
            entryPointsCollection
        } else {
            listOf(defaultEntryPoints[clazz]) as List<T>
        }
    }

    internal fun registerDefaultPoint(clazz: Class<*>, entryPoint: Any) {
        defaultEntryPoints[clazz] = entryPoint
    }

    /**
     * API entry point module registration.
     */
    fun <T : Any> registerEntryPoint(clazz: Class<T>, entryPoint: T) {
        with(registeredEntryPoints[clazz]) {
            // plus returns a new list, so duplicates are kept and the first registration stays
            // first.
            registeredEntryPoints[clazz] = (this ?: ArrayList()).plus(entryPoint)
        }
    }
}
