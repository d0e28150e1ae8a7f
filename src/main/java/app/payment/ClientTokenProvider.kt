/*
 * Holds the client token the Braintree SDK asks for through getClientToken; setting a token first
 * runs the registered invalidation listener, then stores the new value.
 */
package app.payment

import com.braintreepayments.api.ClientTokenCallback

class ClientTokenProvider : com.braintreepayments.api.ClientTokenProvider {
    private var clientToken: String? = null
    private var onTokenInvalidated: () -> Unit = {}

    override fun getClientToken(callback: ClientTokenCallback) {
        // A null token, including one set through setClientToken(null), fails the callback.
        clientToken?.let(callback::onSuccess) ?: callback.onFailure(Exception("Client Token was not retrieved"))
    }

    fun setOnTokenInvalidated(onTokenInvalidated: () -> Unit) {
        this.onTokenInvalidated = onTokenInvalidated
    }

    fun setClientToken(clientToken: String?) {
        onTokenInvalidated()
        this.clientToken = clientToken
    }
}
