/*
 * Exposes a module provider whose instances are built with the ClientTokenProvider constructor.
 */
package payment.braintree

import app.payment.ClientTokenProvider
import modules.ModuleProvider

object PaymentModuleProvider : ModuleProvider<ClientTokenProvider>(
    createFn = ::ClientTokenProvider
)
