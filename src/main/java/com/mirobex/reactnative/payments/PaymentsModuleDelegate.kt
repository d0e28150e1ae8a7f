/*
 * Exposes payment operations to React Native JavaScript as bridge methods that each settle a
 * Promise, forwarding the work to one injected PaymentsModuleHandler. Every method runs the same
 * two steps. First it parses the incoming ReadableMap into a typed request on the calling thread,
 * and on any failure passes the raw map and the promise to a handler reporting method, then
 * returns. Otherwise it launches a coroutine in moduleScope. There, mapPromise converts the typed
 * result to a ReadableValue, and safeExecuteAsync runs the handler call under the module name, the
 * method name and an error predicate.
 */
package com.mirobex.reactnative.payments

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import app.payments.bridge.PaymentsModuleHandler
import react.promise.ReadableValue
import react.promise.mapPromise
import app.zenvolio.safeExecuteAsync

/**
 * The handler comes in through the constructor, so every bridge method below calls the same
 * PaymentsModuleHandler instance.
 */
@ReactModule(name = "PaymentsModule")
public class PaymentsModuleDelegate(
    private val module: PaymentsModuleHandler,
    reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), PaymentsModuleDefinition {

  /**
   * getModuleName() is also the first label passed to each safeExecuteAsync call, so the bridge
   * name and those labels come from one source.
   */
  override fun getName(): String = getModuleName()

  @ReactMethod
  fun getAvailablePaymentSystems(properties: ReadableMap, promise: Promise) {
    // Parsing happens before any coroutine starts, so a bad map is reported right away and the
    // handler call is never reached.
    val p = try {
      AvailablePaymentSystemsParams.fromReadableMap(properties)
    } catch (error: Throwable) {
      // Catching Throwable sends any parse failure to this report call rather than letting it
      // escape to the bridge. The call gets the raw map, the method name and the "params" label.
      module.logParseError(ReadableValue.fromReadableMap(properties), promise,
          "getAvailablePaymentSystems", "params", error)
      // This return keeps the coroutine below from launching without params, so on this path only
      // the report call is given the promise.
      return
    }

    // moduleScope comes from RNCoroutineModule, and launching in it lets the bridge method return
    // at once while the handler finishes through its callback later.
    moduleScope.launch {
      // The list the handler yields is wrapped as a ReadableValue.ArrayValue before the promise
      // resolves. safeExecuteAsync hands its lambda the callback that feeds this mapping.
      promise.mapPromise { result: List<AvailablePaymentTypes> ->
        ReadableValue.ArrayValue(AvailablePaymentTypes.toReadableMapList(result))
      }.safeExecuteAsync(getModuleName(), "getAvailablePaymentSystems",
          module::isValidationError) { callback ->
        module.listPaymentMethods(p, callback)
      }
    }
  }

  @ReactMethod
  fun getDeviceData(properties: ReadableMap, promise: Promise) {
    // Same parse-then-launch shape as above. Only the request type, the reporting method, the
    // result converter, the predicate and the handler call differ.
    val p = try {
      DeviceDataRequest.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportDeclined(ReadableValue.fromReadableMap(properties), promise, "getDeviceData",
          "params", error)
      return
    }

    moduleScope.launch {
      // Single-object results are wrapped as ReadableValue.MapValue rather than an array.
      promise.mapPromise { result: DeviceDataResponse ->
        ReadableValue.MapValue(DeviceDataResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "getDeviceData", module::isTimeoutError) { callback ->
        module.createPaymentMethod(p, callback)
      }
    }
  }

  @ReactMethod
  fun tokenizeCreditCard(properties: ReadableMap, promise: Promise) {
    val p = try {
      TokenizeCardParams.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportValidationFailure(ReadableValue.fromReadableMap(properties), promise,
          "tokenizeCreditCard", "params", error)
      return
    }

    moduleScope.launch {
      promise.mapPromise { result: TokenizeCardResponse ->
        ReadableValue.MapValue(TokenizeCardResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "tokenizeCreditCard", module::isServerError) { callback ->
        module.refundPayment(p, callback)
      }
    }
  }

  @ReactMethod
  fun tokenizeCvv(properties: ReadableMap, promise: Promise) {
    val p = try {
      TokenizeCvvParams.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportTimeout(ReadableValue.fromReadableMap(properties), promise,
          "tokenizeCvv", "params", error)
      return
    }

    moduleScope.launch {
      promise.mapPromise { result: TokenizeCvvResponse ->
        ReadableValue.MapValue(TokenizeCvvResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "tokenizeCvv", module::isDeclineCode) { callback ->
        module.updatePaymentMethod(p, callback)
      }
    }
  }

  @ReactMethod
  fun vaultPaypal(properties: ReadableMap, promise: Promise) {
    val p = try {
      VaultPaypalRequest.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportCanceled(ReadableValue.fromReadableMap(properties), promise,
          "vaultPaypal", "params", error)
      return
    }

    moduleScope.launch {
      promise.mapPromise { result: VaultPaypalResponse ->
        ReadableValue.MapValue(VaultPaypalResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "vaultPaypal", module::isUnknownError) { callback ->
        module.capturePayment(p, callback)
      }
    }
  }

  @ReactMethod
  fun vaultVenmo(properties: ReadableMap, promise: Promise) {
    val p = try {
      VaultVenmoRequest.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportServerFailure(ReadableValue.fromReadableMap(properties), promise,
          "vaultVenmo", "params", error)
      return
    }

    moduleScope.launch {
      promise.mapPromise { result: VaultVenmoResponse ->
        ReadableValue.MapValue(VaultVenmoResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "vaultVenmo", module::isCanceled) { callback ->
        module.deletePaymentMethod(p, callback)
      }
    }
  }

  @ReactMethod
  fun createPayment(properties: ReadableMap, promise: Promise) {
    val p = try {
      CreatePaymentParams.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportAuthFailure(ReadableValue.fromReadableMap(properties), promise,
          "createPayment", "params", error)
      return
    }

    moduleScope.launch {
      // createPayment and createSecureNonce both resolve with PaymentResponse, so they share
      // PaymentResponse.toReadableMap as their converter. A change to that converter alters what
      // both JavaScript calls receive.
      promise.mapPromise { result: PaymentResponse ->
        ReadableValue.MapValue(PaymentResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "createPayment", module::isNetworkError) { callback ->
        module.authorizePayment(p, callback)
      }
    }
  }

  @ReactMethod
  fun createSecureNonce(properties: ReadableMap, promise: Promise) {
    val p = try {
      // The type parsed here is ThreeDSecureRequest2, used as it stands, and its parse failures go
      // to reportNetworkFailure.
      ThreeDSecureRequest2.fromReadableMap(properties)
    } catch (error: Throwable) {
      module.reportNetworkFailure(ReadableValue.fromReadableMap(properties), promise,
          "createSecureNonce", "params", error)
      return
    }

    moduleScope.launch {
      promise.mapPromise { result: PaymentResponse ->
        ReadableValue.MapValue(PaymentResponse.toReadableMap(result))
      }.safeExecuteAsync(getModuleName(), "createSecureNonce", module::isAuthError) { callback ->
        module.confirmPayment(p, callback)
      }
    }
  }
}
