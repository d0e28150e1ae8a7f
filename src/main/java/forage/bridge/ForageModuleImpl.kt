/*
 * Connects React Native calls to the injected Forage use cases. Capture and balance first resolve
 * the PIN entry view from its React view handle. Each handler then calls its use case, maps the
 * Result through the mappers, and settles the promise with either resolve or rejectWithError.
 * Tokenizing needs no view.
 */
package forage.bridge

import app.forage.CapturePayment
import app.forage.CheckBalance
import app.forage.TokenizeEbtCard
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.UIManagerModule
import com.mirobex.reactnative.forage.CapturePaymentParams
import com.mirobex.reactnative.forage.CapturePaymentResponse
import com.mirobex.reactnative.forage.CheckBalanceParams
import com.mirobex.reactnative.forage.CheckBalanceResponse
import com.mirobex.reactnative.forage.ForageModuleDelegate
import com.mirobex.reactnative.forage.PinViewNotFoundException
import com.mirobex.reactnative.forage.TokenizeEBTCardParams
import com.mirobex.reactnative.forage.TokenizeEBTCardResponse
import com.joinforage.forage.android.ui.ForagePINEditText
import react.promise.PromiseCallback

/**
 * The use cases are called like functions and return Result values, which the handlers chain with
 * map and fold. The delegate is built with this instance as its callbacks.
 */
class ForageModuleImpl(
    private val reactContext: ReactApplicationContext,
    private val capturePayment: CapturePayment,
    private val checkBalance: CheckBalance,
    private val tokenizeEBTCard: TokenizeEbtCard,
) : ForageModuleCallbacks {
    /**
     * The delegate gets this instance as its callbacks, and is exposed as the native module.
     */
    val delegate: NativeModule = ForageModuleDelegate(this, reactContext)

    override suspend fun onCapturePayment(params: CapturePaymentParams, api: PromiseCallback<CapturePaymentResponse>) {
        // The handle arrives as a string. A non-numeric handle makes toInt throw
        // NumberFormatException, which runCatching records as a failure. rejectWithError later
        // sends it as "E_FORAGE_UNKNOWN".
        runCatching { reactContext.resolvePinView(params.foragePinInputTextHandle.toInt()) }
            .let { pinViewResult ->
                // A failed PIN view lookup or a thrown exception both become a failed result
                try {
                    // getOrThrow rethrows a failed lookup into the catch below, so lookup errors
                    // and use case errors end in a single failure path. A missing view, for
                    // instance, rejects with "E_FORAGE_NO_PIN_VIEW".
                    val forageView = pinViewResult.getOrThrow()
                    // The application context is passed rather than the React context itself.
                    capturePayment(
                        context = reactContext.applicationContext,
                        pinForageEditText = forageView,
                        merchantAccount = params.merchantAccount,
                        bearerToken = params.bearerToken,
                        paymentRef = params.paymentMethodRef
                    )
                } catch (e: Exception) {
                    // Exceptions thrown by capturePayment are wrapped in the same Result form that
                    // it returns on failure.
                    Result.failure(e)
                }
            }
            .map { capturePaymentResponse ->
                capturePaymentResponse.toCapturePaymentResponse()
            }.fold(
                onSuccess = { captureResponse -> api.resolve(captureResponse) },
                onFailure = { e -> api.rejectWithError(e) }
            )
    }

    /**
     * This follows the same steps as onCapturePayment. Here the reference goes to the
     * paymentMethodRef parameter, and the response's balance carries an empty updated value.
     */
    override suspend fun onCheckBalance(params: CheckBalanceParams, api: PromiseCallback<CheckBalanceResponse>) {
        runCatching { reactContext.resolvePinView(params.foragePinInputTextHandle.toInt()) }
            .let { pinViewResult ->
                // A failed PIN view lookup or a thrown exception both become a failed result
                try {
                    val forageView = pinViewResult.getOrThrow()
                    checkBalance(
                        context = reactContext.applicationContext,
                        pinForageEditText = forageView,
                        merchantAccount = params.merchantAccount,
                        bearerToken = params.bearerToken,
                        paymentMethodRef = params.paymentMethodRef,
                    )
                } catch (e: Exception) {
                    Result.failure(e)
                }
            }
            .map { balanceInfo ->
                balanceInfo.toCheckBalanceResponse()
            }.fold(
                onSuccess = { checkBalanceResponse -> api.resolve(checkBalanceResponse) },
                onFailure = { throwable -> api.rejectWithError(throwable) },
            )
    }

    override suspend fun onTokenizeEBTCard(
        params: TokenizeEBTCardParams,
        api: PromiseCallback<TokenizeEBTCardResponse>,
    ) {
        // Unlike the other handlers, there is no view lookup or try block here. Only failures
        // returned inside the Result reach rejectWithError.
        tokenizeEBTCard(
            merchantAccount = params.merchantAccount,
            bearerToken = params.bearerToken,
            customerId = params.customerId
        ).map { forageResult ->
            forageResult.toTokenizeEBTCardResponse()
        }.fold(
            onSuccess = { response -> api.resolve(response) },
            onFailure = { throwable -> api.rejectWithError(throwable) },
        )
    }

    /**
     * If UIManagerModule is not available, getNativeModule gives null, the whole chain becomes
     * null, and PinViewNotFoundException is thrown. If the view exists but is another type, the
     * cast throws ClassCastException, which the caller's runCatching turns into an
     * "E_FORAGE_UNKNOWN" rejection.
     */
    private fun ReactApplicationContext.resolvePinView(handle: Int): ForagePINEditText {
        return getNativeModule(UIManagerModule::class.java)
            ?.resolveView(handle) as ForagePINEditText?
            ?: throw PinViewNotFoundException()
    }
}
