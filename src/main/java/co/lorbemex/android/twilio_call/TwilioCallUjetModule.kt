/*
 * Module descriptor whose only behaviour is reporting the fixed name twilio_call.
 */
package co.lorbemex.android.twilio_call

import co.lorbemex.android.modulemanager.common.UjetModule

internal object TwilioCallUjetModule : UjetModule {
    override fun getModuleName() = "twilio_call"
}
