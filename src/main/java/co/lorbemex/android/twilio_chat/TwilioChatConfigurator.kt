/*
 * Registers the TwilioChatTransportFactory and TwilioChatUjetModule objects with
 * EntryPointFactory, keyed by the ChatTransportFactory and UjetModule classes, each time configure
 * runs.
 */
package co.lorbemex.android.twilio_chat

import androidx.annotation.Keep

import co.lorbemex.android.modulemanager.Configurable
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.common.UjetModule
import co.lorbemex.android.modulemanager.entrypoints.chat.ChatTransportFactory

@Keep
class TwilioChatConfigurator : Configurable {
    /**
     * configurationsMap is never read, so registration is the same whatever the map holds, even
     * when it is empty.
     */
    override fun configure(configurationsMap: Map<String, Any>) {
        EntryPointFactory.registerEntryPoint(
            ChatTransportFactory::class.java,
            TwilioChatTransportFactory
        )
        EntryPointFactory.registerEntryPoint(
            UjetModule::class.java,
            TwilioChatUjetModule
        )
    }
}
