/*
 * Defines the contract a React Native payments bridge implements, plus the parse-error analytics
 * event it sends. Each suspend operation takes a parsed params object and a PromiseCallback typed
 * to its response, so the result goes back through that callback. Network, server, auth and
 * timeout failures all fall through by default to reportError, so overriding reportError changes
 * all four paths at once. Parse failures skip the promise and go straight to ErrorReporter as a
 * ParseError event. Every error-classification predicate defaults to isRetryable.
 */
package app.payments.bridge

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.payments.AvailablePaymentSystemsParams
import com.mirobex.reactnative.payments.AvailablePaymentTypes
import com.mirobex.reactnative.payments.CreatePaymentParams
import com.mirobex.reactnative.payments.DeviceDataRequest
import com.mirobex.reactnative.payments.DeviceDataResponse
import com.mirobex.reactnative.payments.PaymentResponse
import com.mirobex.reactnative.payments.ThreeDSecureRequest2
import com.mirobex.reactnative.payments.TokenizeCardParams
import com.mirobex.reactnative.payments.TokenizeCardResponse
import com.mirobex.reactnative.payments.TokenizeCvvParams
import com.mirobex.reactnative.payments.TokenizeCvvResponse
import com.mirobex.reactnative.payments.VaultPaypalRequest
import com.mirobex.reactnative.payments.VaultPaypalResponse
import com.mirobex.reactnative.payments.VaultVenmoRequest
import com.mirobex.reactnative.payments.VaultVenmoResponse
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface PaymentsModuleHandler {
  /**
   * Passes its arguments to reportError unchanged; reportServerFailure, reportAuthFailure and
   * reportTimeout do the same.
   */
  fun reportNetworkFailure(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable) {
    reportError(properties, promise, methodName, argName, throwable)
  }

  /**
   * Only methodName and argName reach ErrorReporter; properties, throwable and the nullable
   * promise are ignored here, so the promise is not settled by this default.
   */
  fun logParseError(properties: ReadableValue?, promise: Promise?, methodName: String, argName: String, throwable: Throwable) {
    ErrorReporter.report(ParseError(methodName, argName))
  }

  /**
   * Implementations deliver their outcome through the PromiseCallback, whose type parameter fixes
   * the response type each operation must produce.
   */
  suspend fun authorizePayment(params: CreatePaymentParams, api: PromiseCallback<PaymentResponse>)

  suspend fun confirmPayment(params: ThreeDSecureRequest2, api: PromiseCallback<PaymentResponse>)

  suspend fun refundPayment(params: TokenizeCardParams, api: PromiseCallback<TokenizeCardResponse>)

  suspend fun capturePayment(params: VaultPaypalRequest, api: PromiseCallback<VaultPaypalResponse>)

  suspend fun listPaymentMethods(params: AvailablePaymentSystemsParams, api: PromiseCallback<List<AvailablePaymentTypes>>)

  suspend fun deletePaymentMethod(params: VaultVenmoRequest, api: PromiseCallback<VaultVenmoResponse>)

  suspend fun createPaymentMethod(params: DeviceDataRequest, api: PromiseCallback<DeviceDataResponse>)

  suspend fun updatePaymentMethod(params: TokenizeCvvParams, api: PromiseCallback<TokenizeCvvResponse>)

  /**
   * reportValidationFailure, reportDeclined, reportCanceled and reportError have no default body,
   * so every implementation must supply them.
   */
  fun reportValidationFailure(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable)

  fun reportDeclined(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable)

  fun reportServerFailure(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable) {
    reportError(properties, promise, methodName, argName, throwable)
  }

  fun reportAuthFailure(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable) {
    reportError(properties, promise, methodName, argName, throwable)
  }

  fun reportTimeout(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable) {
    reportError(properties, promise, methodName, argName, throwable)
  }

  fun reportCanceled(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable)

  fun reportError(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable)

  /**
   * Until overridden, each is* check returns whatever isRetryable returns, so all of them give the
   * same answer for a given throwable.
   */
  fun isValidationError(throwable: Throwable) =
    isRetryable(throwable)

  fun isNetworkError(throwable: Throwable) =
    isRetryable(throwable)

  fun isAuthError(throwable: Throwable) =
    isRetryable(throwable)

  fun isServerError(throwable: Throwable) =
    isRetryable(throwable)

  fun isTimeoutError(throwable: Throwable) =
    isRetryable(throwable)

  fun isUnknownError(throwable: Throwable) =
    isRetryable(throwable)

  fun isCanceled(throwable: Throwable) =
    isRetryable(throwable)

  fun isDeclineCode(throwable: Throwable) =
    isRetryable(throwable)

  /**
   * The only abstract predicate; every default classification check depends on it.
   */
  fun isRetryable(throwable: Throwable): Boolean


  /**
   * With defaults, ParseError("charge", "amount") gets the name gp_rn_module_parse_error and
   * properties {methodName=charge, argName=amount, module=PaymentsModule}.
   */
  class ParseError(
    val methodName: String,
    val argName: String,
    override val name: String = "gp_rn_module_parse_error",
    override val properties: Map<String, String> = ParseError.defaultProperties(methodName, argName)
  ) : AnalyticsEvent {
    /**
     * Two events are equal only if all four fields match, so passing custom properties makes an
     * event differ from a default one with the same method and argument names.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is ParseError) return false

      if (methodName != other.methodName) return false
      if (argName != other.argName) return false
      if (name != other.name) return false
      if (properties != other.properties) return false

      return true
    }

    /**
     * Hashes the same four fields in the same order as equals, so equal events always produce
     * equal hash codes.
     */
    override fun hashCode(): Int {
      var result = methodName.hashCode()
      result = 31 * result + argName.hashCode()
      result = 31 * result + name.hashCode()
      result = 31 * result + properties.hashCode()
      return result
    }

    override fun toString(): String {
      return "PaymentsModuleParseError(methodName=$methodName, argName=$argName, name=$name, properties=$properties)"
    }

    companion object {
      /**
       * mapOf keeps insertion order, so methodName, argName and module appear in that order when
       * the map is iterated or printed.
       */
      fun defaultProperties(methodName: String, argName: String) = mapOf("methodName" to methodName, "argName" to argName, "module" to "PaymentsModule")
    }
  }
}
