/*
 * Expo module named UJetModule: it exposes runInAppChat as a coroutine-backed async function. It
 * logs each start and error, and converts failures into a CodedException supplied by the subclass.
 * The subclass's register runs when the module is created.
 */
package ujet

import app.logging2.Logger2
import app.zenvolio.RegistrableModule
import app.zenvolio.logError
import app.zenvolio.logStart
import com.mirobex.reactnative.ujet.UJetParams
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

abstract class UJetModuleBase :
    Module(),
    RegistrableModule,
    UJetChatRunner {

    override fun definition() = ModuleDefinition {
        Name("UJetModule")

        // Only Exception is caught, and the rethrown CodedException reaches the JavaScript caller
        // as a rejected promise.
        AsyncFunction("runInAppChat") Coroutine { p: UJetParams ->
            try {
                Logger2.logStart("UJetModule", "runInAppChat")
                runInAppChat(p)
            } catch (e: Exception) {
                Logger2.logError("UJetModule", "runInAppChat", e)
                throw toCodedException(e)
            }
        }

        OnCreate { register() }
    }

    fun getRegistrar(): UJetRegistrar =
        requireNotNull(UJetRegistry.registrar)

    abstract fun toCodedException(e: Exception): CodedException
}
