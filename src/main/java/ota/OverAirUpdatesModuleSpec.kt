/*
 * Defines the two suspend calls an over-the-air updates module implements, plus default error
 * handling. handleError forwards to reportError, which sends a parse-error analytics event built
 * from the method and argument names. isRecoverable and isIgnorable both defer to isRetryable,
 * which returns true for every throwable.
 */
package ota

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.ota.GetUpdatesUrlResponse
import com.mirobex.reactnative.ota.OverAirUpdatesParams
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface OverAirUpdatesModuleSpec {
  /**
   * For example, methodName setUpdatesUrl and argName params give the properties
   * methodName=setUpdatesUrl, argName=params and module=OverAirUpdatesModule under the event name
   * gp_rn_module_parse_error.
   */
  data class OverAirUpdatesModuleParseError(
    val methodName: String,
    val argName: String,
    override val name: String = "gp_rn_module_parse_error",
    override val properties: Map<String, String> = moduleProperties(methodName, argName),
  ) : AnalyticsEvent {
    companion object {
      fun moduleProperties(
        methodName: String,
        argName: String
      ): Map<String, String> = mapOf(
        "methodName" to methodName,
        "argName" to argName,
        "module" to "OverAirUpdatesModule"
      )
    }
  }

  // Only reports the parse error; the promise is not settled here.
  fun reportError(
    properties: ReadableValue?,
    promise: Promise?,
    methodName: String,
    argName: String,
    throwable: Throwable,
  ) {
    ErrorReporter.report(OverAirUpdatesModuleParseError(methodName, argName))
  }

  /**
   * Overriding isRetryable in an implementation changes this result and isIgnorable together.
   */
  fun isRecoverable(throwable: Throwable): Boolean = isRetryable(throwable)

  fun isIgnorable(throwable: Throwable): Boolean = isRetryable(throwable)
  fun isRetryable(throwable: Throwable): Boolean = true

  fun handleError(
    properties: ReadableValue,
    promise: Promise,
    methodName: String,
    argName: String,
    throwable: Throwable
  ) {
    reportError(properties, promise, methodName, argName, throwable)
  }

  /**
   * Implementations resolve or reject through api.
   */
  suspend fun getUpdatesUrl(api: PromiseCallback<GetUpdatesUrlResponse>)
  suspend fun setUpdatesUrl(
    params: OverAirUpdatesParams,
    api: PromiseCallback<ArgumentsMapFactory>
  )
}
