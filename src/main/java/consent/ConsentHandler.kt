/*
 * Declares the contract for applying consent updates, along with default error handling for it.
 * handleError passes its arguments to reportParseError, which sends a ConsentModuleParseError
 * analytics event through ErrorReporter. That event's properties default to a map built from the
 * method and argument names.
 */
package consent

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.gdpr.ConsentParams
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface ConsentHandler {
    suspend fun updateConsent(params: ConsentParams, api: PromiseCallback<ResultMapper>)

    fun reportParseError(
        properties: ReadableValue?,
        promise: Promise?,
        methodName: String,
        argName: String,
        throwable: Throwable
    ) {
        ErrorReporter.report(
            ConsentModuleParseError(
                methodName = methodName,
                argName = argName
            )
        )
    }

    /**
     * The default answers true for every throwable, so implementations that keep it treat all
     * errors the same way.
     */
    fun shouldRetry(throwable: Throwable): Boolean = true

    /**
     * This follows shouldRetry, so overriding shouldRetry alone also changes this result.
     */
    fun shouldRethrow(throwable: Throwable): Boolean = shouldRetry(throwable)

    fun handleError(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable
    ) = reportParseError(properties, promise, methodName, argName, throwable)

    data class ConsentModuleParseError(
        val methodName: String,
        val argName: String,
        override val name: String = "gp_rn_module_parse_error",
        override val properties: Map<String, String> = defaultProperties(methodName, argName)
    ) : AnalyticsEvent {
        companion object ParseErrorDefaults {
            /**
             * For methodName "updateConsent" and argName "params", this yields three entries, and
             * the third always tags the module as ConsentModule.
             */
            fun defaultProperties(methodName: String, argName: String): Map<String, String> {
                return mapOf(
                    "methodName" to methodName,
                    "argName" to argName,
                    "module" to "ConsentModule"
                )
            }
        }
    }
}
