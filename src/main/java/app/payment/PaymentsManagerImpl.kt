/*
 * Resolves a payment request to a nonce through a provider chosen for each request, recursing on
 * follow-up requests until a nonce arrives, and tracks start, success, cancel and error analytics
 * for each step. Every failure except coroutine cancellation reaches callers as
 * PaymentsManagerException. loadPaymentMethods stores the client token on the shared PaymentClient
 * before checking providers.
 */
package app.payment

import analytics.AnalyticsTracker
import app.payment.events.PaymentResultMapper
import app.payments.nonce.NonceProviderFactory
import app.payments.nonce.NonceProviderResult
import com.braintreepayments.api.UserCanceledException
import com.mirobex.features.payments.domain.exceptions.PaymentsManagerException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Also acts as a PaymentClient by forwarding those calls to requestFactory, the same
 * instance that loadPaymentMethods gives the client token.
 */
class PaymentsManagerImpl(
    private val nonceProviderFactory: NonceProviderFactory,
    private val requestFactory: PaymentClient,
    private val trackingEventFactory: PaymentResultMapper
) : PaymentsManager,
    PaymentClient by requestFactory {

    /**
     * The recursion goes one level deeper for each follow-up request, and originalRequest is
     * passed down unchanged.
     */
    override suspend fun requestNonce(
        request: PaymentMethodRequest,
        originalRequest: PaymentMethodRequest
    ): NonceResponse {
        // Here we process each request, either returning the nonce or  getting a follow up request and pas
        // sing it recursively.

        try {
            val resultStart = trackingEventFactory.toDataResult(request)
            AnalyticsTracker.track(resultStart)
            val nonceProvider = nonceProviderFactory.getProviderFor(request)

            val nonceResult = nonceProvider.createNonce(request)

            // Success is tracked as soon as createNonce returns, so a step that only yields a
            // follow-up still counts as a success.
            val resultSuccess = trackingEventFactory.toSuccessResult(request)
            AnalyticsTracker.track(resultSuccess)
            // If original type A leads to follow-up B, which yields the nonce, the response has
            // type A and B's device data.
            return when (nonceResult) {
                is NonceProviderResult.FollowUpRequest -> requestNonce(nonceResult.request, originalRequest)
                is NonceProviderResult.NonceResponse ->
                    NonceResponse(originalRequest.type, nonceResult.nonce, request.deviceData)
            }
        } catch (exception: UserCanceledException) {
            trackingEventFactory.toAction(request)
                ?.let(AnalyticsTracker::track)
            throw PaymentsManagerException(exception)
        } catch (paymentsManagerException: PaymentsManagerException) {
            AnalyticsTracker.track(trackingEventFactory.toErrorResult(request, paymentsManagerException))
            throw paymentsManagerException
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown unwrapped and untracked, and this catch must stay above the
            // Throwable catch.
            throw cancellationException
        } catch (throwable: Throwable) {
            AnalyticsTracker.track(trackingEventFactory.toErrorResult(request, throwable))
            throw PaymentsManagerException(throwable)
        }
    }

    override suspend fun loadPaymentMethods(clientToken: String): List<PaymentMethodStatus> {
        requestFactory.setClientToken(clientToken)
        return nonceProviderFactory.getAvailableProviders()
            .map { it.checkAvailability() }
            .filter { it.paymentSystem != null }
    }
}
