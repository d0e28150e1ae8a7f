package co.lorbemex.android.twilio_chat

import co.lorbemex.android.modulemanager.common.UjetModule

/**
 * Registered by TwilioChatConfigurator as the UjetModule entry point.
 */
internal object TwilioChatUjetModule : UjetModule {
    override fun getModuleName() = "twilio_chat"
}
