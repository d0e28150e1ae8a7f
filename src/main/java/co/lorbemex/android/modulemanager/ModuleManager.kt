/*
 * Registers a default implementation for each entry point type with EntryPointFactory when this
 * object is first initialized, then configure hands one shared map to every Configurable that
 * ServiceLoader finds. EntryPointFactory's initializer calls configure with an empty map unless
 * initialized is already true.
 */
package co.lorbemex.android.modulemanager

import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.call.DefaultCallTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.chat.DefaultChatTransportFactory
import co.lorbemex.android.modulemanager.entrypoints.cobrowse.Cobrowse
import co.lorbemex.android.modulemanager.entrypoints.configuration.Configuration
import co.lorbemex.android.modulemanager.entrypoints.log.Logger
import co.lorbemex.android.modulemanager.entrypoints.ui.UjetUI
import java.util.ServiceLoader

/**
 * Module manager singleton. The goal is to manage entrypoints and modules configuration
 */
object ModuleManager {
    /**
     * Set only after the configure loop finishes; EntryPointFactory reads it to decide whether to
     * configure with an empty map.
     */
    var initialized = false

    /**
     * These defaults are what EntryPointFactory returns when no module registered that type, and
     * what its hasCallEntryPoint and hasChatEntryPoint compare against.
     */
    init {
        EntryPointFactory.registerDefaultPoint(Cobrowse::class.java, Cobrowse.defaultImplementation)
        EntryPointFactory.registerDefaultPoint(ChatTransportFactory::class.java, DefaultChatTransportFactory)
        EntryPointFactory.registerDefaultPoint(CallTransportFactory::class.java, DefaultCallTransportFactory)
        EntryPointFactory.registerDefaultPoint(Logger::class.java, Logger)
        EntryPointFactory.registerDefaultPoint(UjetUI::class.java, UjetUI.defaultImplementation)
        EntryPointFactory.registerDefaultPoint(Configuration::class.java, Configuration.defaultImplementation)
    }

    fun configure(configurationsMap: Map<String, Any>) {
        // Each provider found by ServiceLoader gets the same map, in loader order.
        for (configurable in ServiceLoader.load(Configurable::class.java)) {
            configurable.configure(configurationsMap)
        }

        initialized = true
    }
}
