/*
 * Bridges payment calls from React Native to a native nonce service and returns the results
 * through promises. Each suspend handler gets a new service from the factory, bound to the current
 * activity, and wraps the payload's raw strings in value types. It then builds a requester for one
 * payment flow and runs it through requestNonce, loadPaymentMethods or fetchConfiguration. On
 * success the promise resolves with the returned nonce and device data; a caught throwable goes
 * through the shared exception mapper and rejects the promise. The report methods turn failures
 * into pre-payment failure events, and isRetryable decides whether a failure can be retried.
 */
package app.payments.bridge

import android.app.Activity
import app.payment.PaymentMethodStatus
import app.payment.PaymentNonceRequester
import app.payment.PaymentSystem
import app.payment.PaymentsManagerFactory
import app.payment.errors.PaymentExceptionMapper
import app.payment.events.PrePaymentProcessFailureEvent as PrePaymentFailureEvent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.mirobex.features.payments.domain.exceptions.PaymentsManagerException
import com.mirobex.reactnative.payments.AvailablePaymentSystemsParams
import com.mirobex.reactnative.payments.AvailablePaymentTypes
import com.mirobex.reactnative.payments.CreatePaymentParams
import com.mirobex.reactnative.payments.DeviceDataRequest
import com.mirobex.reactnative.payments.DeviceDataResponse
import com.mirobex.reactnative.payments.PaymentResponse
import com.mirobex.reactnative.payments.PaymentSystem as PaymentSystemType
import com.mirobex.reactnative.payments.PaymentsModuleDelegate
import com.mirobex.reactnative.payments.ThreeDSecureRequest2
import com.mirobex.reactnative.payments.TokenizeCardParams
import com.mirobex.reactnative.payments.TokenizeCardResponse
import com.mirobex.reactnative.payments.TokenizeCvvParams
import com.mirobex.reactnative.payments.TokenizeCvvResponse
import com.mirobex.reactnative.payments.VaultPaypalRequest
import com.mirobex.reactnative.payments.VaultPaypalResponse
import com.mirobex.reactnative.payments.VaultVenmoRequest
import com.mirobex.reactnative.payments.VaultVenmoResponse
import analytics.ErrorReporter
import payments.mapping.toCard
import payments.mapping.toLocalType
import payments.mapping.toRemoteType
import payments.mapping.toThreeDSecureRequest
import payments.values.asCurrency
import payments.values.asCvv
import payments.values.asMerchantId
import payments.values.asNonce
import payments.values.asRawValue
import payments.values.formatTotal
import react.promise.PromiseCallback
import react.promise.ReadableValue

/**
 * Keeps no state between calls besides the delegate and the mapper; each handler builds its own
 * service and requester.
 */
class PaymentsModule(
    private val context: ReactApplicationContext,
    private val paymentsManagerProvider: PaymentsManagerFactory
) : PaymentsModuleHandler {
    /**
     * The NativeModule this class exposes, built once with this instance as its handler so the
     * delegate can call the overrides below.
     */
    val module: NativeModule = PaymentsModuleDelegate(this, context)
    private val errorMapper = PaymentExceptionMapper()

    /**
     * Asks the factory for a new service on every call rather than caching one, so each request is
     * tied to whichever activity is current at that moment.
     */
    private fun getPaymentsService(): PaymentNonceRequester {
        return paymentsManagerProvider.create(requireActivity())
    }

    /**
     * Converts any throwable into the module's exception type and rejects with its code and
     * message, passing the mapped exception along as well.
     */
    fun <T> rejectWithError(promise: PromiseCallback<T>, error: Throwable) {
        val exception = errorMapper.toNativeModuleException(error)
        promise.reject(exception.code, exception.message, exception)
    }

    /**
     * The cast throws when the context has no current activity, so every caller of
     * getPaymentsService can fail at this point.
     */
    private fun requireActivity(): Activity {
        return context.currentActivity as Activity
    }

    override suspend fun confirmPayment(
        payload: ThreeDSecureRequest2,
        promise: PromiseCallback<PaymentResponse>
    ) {
        // Service lookup and requester construction sit outside the try, so an exception there
        // propagates to the caller instead of rejecting the promise.
        val paymentsService = getPaymentsService()
        val paymentIntent = payload.paymentMethodNonce.asNonce()
        val braintreeToken = payload.braintreeClientToken.asRawValue()
        val threeDSecureRequest = payload.toThreeDSecureRequest()
        // The requester is always built for the credit card system, and the response below always
        // reports CreditCard, whatever card flow the payload came from.
        val threeDSecureNonceRequester = paymentsService.createThreeDSecureNonce(
            nonce = paymentIntent.value,
            braintreeClientToken = braintreeToken.value,
            paymentSystem = PaymentSystem.CreditCard,
            threeDSecureRequest = threeDSecureRequest
        )
        try {
            // requestNonce suspends until the flow returns a nonce plus device data, and both are
            // unwrapped to raw strings for the JavaScript side.
            val response = paymentsService.requestNonce(threeDSecureNonceRequester)
            promise.resolve(
                PaymentResponse(
                    paymentSystem = PaymentSystemType.CreditCard,
                    paymentMethodNonce = response.nonce.value,
                    deviceData = response.deviceData.value
                )
            )
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    override suspend fun authorizePayment(
        payload: CreatePaymentParams,
        promise: PromiseCallback<PaymentResponse>
    ) {
        val paymentsService = getPaymentsService()
        // The payload enum is converted to the remote type for the service, while the response
        // below echoes the original payload value back to the caller.
        val paymentSystem = payload.paymentSystem.toRemoteType()
        val merchantId = payload.merchantId.asMerchantId()
        val braintreeToken = payload.braintreeClientToken.asRawValue()
        // The total and currency pass through formatTotal and asCurrency and are then unwrapped
        // through amount and code, so any checks those helpers make run before the requester is
        // built.
        val total = payload.paymentInfo.total.formatTotal()
        val currency = payload.paymentInfo.currency.asCurrency()
        val isThreeDSecure = payload.threeDSecureEnabled
        val googlePayNonceRequester = paymentsService.createGooglePay(
            paymentSystem = paymentSystem,
            merchantId = merchantId.id,
            braintreeClientToken = braintreeToken.value,
            total = total.amount,
            currency = currency.code,
            isThreeDSecureAllowed = isThreeDSecure
        )

        try {
            val response = paymentsService.requestNonce(googlePayNonceRequester)
            promise.resolve(
                PaymentResponse(
                    paymentSystem = payload.paymentSystem,
                    paymentMethodNonce = response.nonce.value,
                    deviceData = response.deviceData.value
                )
            )
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    override suspend fun capturePayment(
        payload: VaultPaypalRequest,
        promise: PromiseCallback<VaultPaypalResponse>
    ) {
        val paymentsService = getPaymentsService()
        val braintreeToken = payload.braintreeClientToken.asRawValue()
        // The vault flow takes only the client token; no amount, currency or merchant is passed.
        val paypalNonceRequester = paymentsService.createPayPalVault(
            braintreeClientToken = braintreeToken.value
        )
        try {
            val response = paymentsService.requestNonce(paypalNonceRequester)
            val result = VaultPaypalResponse(
                paymentMethodNonce = response.nonce.value,
                deviceData = response.deviceData.value
            )
            promise.resolve(result)
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    override suspend fun refundPayment(
        payload: TokenizeCardParams,
        promise: PromiseCallback<TokenizeCardResponse>
    ) {
        // Unlike the flows above, the whole body, including service lookup and card mapping, is
        // inside the try, so a missing activity or a bad card payload rejects the promise instead
        // of throwing.
        try {
            val paymentsService = getPaymentsService()
            val braintreeToken = payload.braintreeClientToken.asRawValue()
            val card = payload.toCard()
            val creditCardNonceRequester = paymentsService.createCreditCard(
                braintreeClientToken = braintreeToken.value,
                card = card
            )
            val response = paymentsService.requestNonce(creditCardNonceRequester)
            promise.resolve(
                TokenizeCardResponse(
                    paymentMethodNonce = response.nonce.value,
                    deviceData = response.deviceData.value
                )
            )
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    override suspend fun deletePaymentMethod(
        payload: VaultVenmoRequest,
        promise: PromiseCallback<VaultVenmoResponse>
    ) {
        val paymentsService = getPaymentsService()
        val braintreeToken = payload.braintreeClientToken.asRawValue()
        val venmoNonceRequester = paymentsService.createVenmo(
            braintreeClientToken = braintreeToken.value
        )
        try {
            val response = paymentsService.requestNonce(venmoNonceRequester)
            // with(response) makes nonce and deviceData refer to the response's own properties,
            // giving the same values the other flows read explicitly.
            val result = with(response) {
                VaultVenmoResponse(
                    paymentMethodNonce = nonce.value,
                    deviceData = deviceData.value
                )
            }
            promise.resolve(result)
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    override suspend fun updatePaymentMethod(
        payload: TokenizeCvvParams,
        promise: PromiseCallback<TokenizeCvvResponse>
    ) {
        // Everything runs inside the try, so a failing service lookup or CVV conversion also ends
        // as a rejected promise.
        try {
            val paymentService = getPaymentsService()
            val braintreeToken = payload.braintreeClientToken.asRawValue()
            val cvv = payload.cvv.asCvv()
            val cvvNonceRequester = paymentService.createCvv(
                braintreeClientToken = braintreeToken.value,
                cvv = cvv.value
            )
            val response = paymentService.requestNonce(cvvNonceRequester)
            // This response names its field nonce, where the other responses use
            // paymentMethodNonce.
            promise.resolve(
                TokenizeCvvResponse(
                    nonce = response.nonce.value,
                    deviceData = response.deviceData.value
                )
            )
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    override suspend fun listPaymentMethods(
        payload: AvailablePaymentSystemsParams,
        promise: PromiseCallback<List<AvailablePaymentTypes>>
    ) {
        // Loads the method statuses for the client token and maps each one; an empty result
        // resolves as an empty list.
        try {
            val paymentsService = getPaymentsService()
            val braintreeToken = payload.braintreeClientToken.asRawValue()
            val paymentMethods = paymentsService.loadPaymentMethods(
                clientToken = braintreeToken.value
            )

            // A status whose paymentSystem is null makes toPaymentMethod throw, and the catch
            // turns that into a rejection of the whole list.
            promise.resolve(paymentMethods.map { it.toPaymentMethod() })
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    /**
     * Both branches use the system key as id and the converted local type, and pass false as the
     * third argument. They differ only in the last argument: null for Common, the installed flag
     * for Venmo. The when is an expression with no else, so it must cover every
     * PaymentMethodStatus case for this to compile.
     */
    private fun PaymentMethodStatus.toPaymentMethod(): AvailablePaymentTypes {
        return when (this) {
            is PaymentMethodStatus.Common -> AvailablePaymentTypes(
                id = paymentSystem!!.key,
                paymentSystem = paymentSystem!!.toLocalType(),
                false,
                null
            )
            is PaymentMethodStatus.Venmo -> AvailablePaymentTypes(
                id = paymentSystem!!.key,
                paymentSystem = paymentSystem!!.toLocalType(),
                false,
                hasAppInstalled = appInstalled,
            )
        }
    }

    override suspend fun createPaymentMethod(
        payload: DeviceDataRequest,
        promise: PromiseCallback<DeviceDataResponse>
    ) {
        // The service lookup sits outside the try, while token conversion and fetchConfiguration
        // are inside, so only a failing lookup escapes as an exception.
        val paymentService = getPaymentsService()
        try {
            val token = payload.braintreeClientToken.asRawValue()
            // fetchConfiguration yields device data only; this flow produces no nonce.
            val deviceData = paymentService.fetchConfiguration(token.value)
            promise.resolve(
                DeviceDataResponse(
                    deviceData = deviceData.value
                )
            )
        } catch (e: Throwable) {
            rejectWithError(promise, e)
        }
    }

    /**
     * Linear scan over the enum values; a key matching no entry returns null, and the event is
     * then reported without a payment system.
     */
    private fun findPaymentSystemByKey(key: String): PaymentSystem? {
        return PaymentSystem.values().firstOrNull { it.key == key }
    }

    override fun reportError(
        properties: ReadableValue,
        promise: Promise,
        apiName: String,
        argumentsName: String,
        error: Throwable
    ) {
        // No payment system is derived here, so the event is reported with null.
        reportPrePaymentFailure(null, error, apiName)
    }

    override fun reportDeclined(
        properties: ReadableValue,
        promise: Promise,
        apiName: String,
        argumentsName: String,
        error: Throwable
    ) {
        // Only a map payload can carry the system key; any other shape is reported without one.
        when (properties) {
            is ReadableValue.MapValue -> {
                // A missing key and a key matching no PaymentSystem both give null, and the event
                // is still reported.
                val paymentSystemKey = properties.getString("paymentSystem")
                val paymentSystem =
                    paymentSystemKey?.let { findPaymentSystemByKey(it) }
                reportPrePaymentFailure(paymentSystem, error, apiName)
            }
            else -> {
                reportPrePaymentFailure(null, error, apiName)
            }
        }
    }

    override fun reportCanceled(
        properties: ReadableValue,
        promise: Promise,
        apiName: String,
        argumentsName: String,
        error: Throwable
    ) {
        // Always attributed to PayPal, whatever the payload holds.
        reportPrePaymentFailure(PaymentSystem.PayPal, error, apiName)
    }

    override fun reportValidationFailure(
        properties: ReadableValue,
        promise: Promise,
        apiName: String,
        argumentsName: String,
        error: Throwable
    ) {
        // Validation failures, like network failures below, are always attributed to credit card,
        // regardless of input.
        reportPrePaymentFailure(PaymentSystem.CreditCard, error, apiName)
    }

    override fun reportNetworkFailure(
        properties: ReadableValue,
        promise: Promise,
        apiName: String,
        argumentsName: String,
        error: Throwable
    ) {
        reportPrePaymentFailure(PaymentSystem.CreditCard, error, apiName)
    }

    private fun reportPrePaymentFailure(paymentSystem: PaymentSystem?, error: Throwable, apiName: String) {
        // Falls back to a generic text naming the API when the throwable has no message; for
        // example, apiName tokenizeCard gives "Error parsing request for tokenizeCard".
        val message = error.message ?: "Error parsing request for $apiName"
        val prePaymentFailureEvent =
            PrePaymentFailureEvent(
                paymentSystem,
                message,
                41
            )
        // ErrorReporter is reached statically, so reporting does not depend on the module's
        // context or activity.
        ErrorReporter.report(prePaymentFailureEvent)
    }

    /**
     * A user cancellation from the payments manager is the one case not retried. Other manager
     * errors and every other throwable count as retryable; for example, an IOException returns
     * true.
     */
    override fun isRetryable(error: Throwable): Boolean {
        return when (error) {
            is PaymentsManagerException -> {
                !error.isUserCanceled
            }
            else -> true
        }
    }
}
