package app.payments.nonce

import app.listener.Initializable
import app.payment.PaymentMethodRequest

/**
 * A factory that supports getting matching [NonceProvider]s for [PaymentMethodRequest]s
 *
 * @param nonceProviders a list of all possible providers
 */
class NonceProviderFactory(nonceProviders: List<NonceProvider<*>>) {
    /**
     * Keyed by payment method; if two providers share one, the later one in the list wins.
     */
    private val providers: Map<PaymentMethodType, NonceProvider<*>> =
        nonceProviders.associateBy { it.paymentMethod }

    init {
        // Runs once, when the factory is built, for every provider that is Initializable.
        nonceProviders.filterIsInstance<Initializable>().forEach(Initializable::initialize)
    }

    internal suspend fun getAvailableProviders(): List<NonceProvider<*>> {
        // Each provider's availability is awaited in turn on every call.
        return providers.values.filter { provider ->
            provider.checkAvailability().isAvailable
        }
    }

    /**
     * Given a [PaymentMethodRequest], find the matching [NonceProvider].
     *
     * @throws IllegalArgumentException if no provider matches the request
     */
    fun <T : PaymentMethodRequest> getProviderFor(request: T): NonceProvider<T> {
        val paymentMethod = request.type
        val matchingProvider = providers[paymentMethod]
            ?: throw IllegalArgumentException("No matching NonceProvider for $paymentMethod")

        // Matching the type is not enough; the request's class must also be accepted, which makes
        // the cast below hold.
        if (matchingProvider.requestClass.isAssignableFrom(request.javaClass)) {
            @Suppress("UNCHECKED_CAST")
            return matchingProvider as NonceProvider<T>
        }

        throw IllegalArgumentException("No matching NonceProvider for $paymentMethod")
    }
}
