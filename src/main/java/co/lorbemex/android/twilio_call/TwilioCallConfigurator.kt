/*
 * Registers two entry points with `EntryPointFactory`: the Twilio call transport factory and the
 * module descriptor for this Twilio call module.
 */
package co.lorbemex.android.twilio_call

import androidx.annotation.Keep
import co.lorbemex.android.modulemanager.Configurable
import co.lorbemex.android.modulemanager.EntryPointFactory
import co.lorbemex.android.modulemanager.common.UjetModule
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory

/**
 * Registers the Twilio call implementations of entry points.
 */
@Keep
class TwilioCallConfigurator : Configurable {
    /**
     * `configurationsMap` is never read, so both registrations happen unconditionally on every
     * call.
     */
    override fun configure(configurationsMap: Map<String, Any>) {
        EntryPointFactory.registerEntryPoint(
            CallTransportFactory::class.java,
            TwilioCallTransportFactory
        )

        EntryPointFactory.registerEntryPoint(
            UjetModule::class.java, TwilioCallUjetModule
        )
    }
}
