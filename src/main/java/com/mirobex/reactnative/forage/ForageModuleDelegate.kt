/*
 * Bridges three React Native calls to the wrapped ForageModuleCallbacks object. Each call first
 * parses its ReadableMap into typed params. If parsing throws, the raw properties, the promise,
 * the method name and the error go to a callbacks logging method, and nothing is launched.
 * Otherwise a coroutine in moduleScope runs safeExecuteAsync with the matching callback, and the
 * typed response is converted to a map before it reaches the promise.
 */
package com.mirobex.reactnative.forage

import app.zenvolio.safeExecuteAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import forage.bridge.ForageModuleCallbacks
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise

@ReactModule(name = "ForageModule")
class ForageModuleDelegate(
    private val module: ForageModuleCallbacks,
    reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), ForageModuleNames {

    /**
     * Returns moduleName from ForageModuleNames rather than the annotation's literal.
     */
    override fun getName(): String = moduleName

    @ReactMethod
    fun capturePayment(properties: ReadableMap, promise: Promise) {
        // Parsing runs synchronously on the calling thread, so bad input is reported before any
        // coroutine starts. The early return keeps an unparsed call out of moduleScope.
        val params = try {
            CapturePaymentParams.fromReadableMap(properties)
        } catch (e: Throwable) {
            module.logError(ReadableValue.fromReadableMap(properties), promise, "capturePayment", "params", e)
            return
        }

        moduleScope.launch {
            // The promise is wrapped so that a CapturePaymentResponse becomes a map value first.
            // The trailing predicate asks the callbacks whether a throwable is non-fatal.
            safeExecuteAsync(
                promise.mapPromise { result: CapturePaymentResponse ->
                    ReadableValue.MapValue(CapturePaymentResponse.toReadableMap(result))
                },
                moduleName,
                "capturePayment",
                { throwable: Throwable -> module.isNonFatalError(throwable) },
            ) { callback -> module.onCapturePayment(params, callback) }
        }
    }

    @ReactMethod
    fun checkBalance(properties: ReadableMap, promise: Promise) {
        val params = try {
            CheckBalanceParams.fromReadableMap(properties)
        } catch (e: Throwable) {
            // Unlike capturePayment, a parse failure here goes to logWarning.
            module.logWarning(ReadableValue.fromReadableMap(properties), promise, "checkBalance", "params", e)
            return
        }

        moduleScope.launch {
            // Same flow as capturePayment, except that errors are classified with
            // isRetryableError.
            safeExecuteAsync(
                promise.mapPromise { result: CheckBalanceResponse ->
                    ReadableValue.MapValue(CheckBalanceResponse.toReadableMap(result))
                },
                moduleName,
                "checkBalance",
                { throwable: Throwable -> module.isRetryableError(throwable) }
            ) { callback -> module.onCheckBalance(params, callback) }
        }
    }

    @ReactMethod
    fun tokenizeEBTCard(properties: ReadableMap, promise: Promise) {
        val params = try {
            TokenizeEBTCardParams.fromReadableMap(properties)
        } catch (e: Throwable) {
            // Parse failures here go to reportError.
            module.reportError(ReadableValue.fromReadableMap(properties), promise, "tokenizeEBTCard", "params", e)
            return
        }

        moduleScope.launch {
            // This call passes shouldSuppressError as the error classifier.
            safeExecuteAsync(
                promise.mapPromise { result: TokenizeEBTCardResponse ->
                    ReadableValue.MapValue(TokenizeEBTCardResponse.toReadableMap(result))
                },
                moduleName,
                "tokenizeEBTCard",
                { throwable: Throwable -> module.shouldSuppressError(throwable) }
            ) { callback -> module.onTokenizeEBTCard(params, callback) }
        }
    }
}
