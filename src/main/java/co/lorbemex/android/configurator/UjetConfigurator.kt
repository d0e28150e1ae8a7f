/*
 * When the module manager calls configure, this registers a ConfigurationProvider as the
 * Configuration entry point and UjetLogger as the Logger entry point with EntryPointFactory.
 */
package co.lorbemex.android.configurator

import androidx.annotation.Keep
import co.lorbemex.android.UjetLogger
import co.lorbemex.android.modulemanager.Configurable
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.entrypoints.configuration.Configuration
import co.lorbemex.android.modulemanager.entrypoints.log.Logger

@Keep
class UjetConfigurator : Configurable {
    /**
     * configurationsMap is not read; the same two registrations happen whatever the map holds.
     */
    override fun configure(configurationsMap: Map<String, Any>) {
        EntryPointFactory.registerEntryPoint(Configuration::class.java, ConfigurationProvider())
        EntryPointFactory.registerEntryPoint(Logger::class.java, UjetLogger)
    }
}
