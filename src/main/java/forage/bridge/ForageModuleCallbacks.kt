/*
 * Defines what a Forage module implementation must provide: three suspend handlers, each given
 * parsed params and a typed promise callback to resolve or reject. The four error-classification
 * defaults all route through isRecoverableError, which returns true for any throwable, so
 * overriding that one method changes all four. The three logging methods all funnel into
 * reportFailure, which sends an analytics parse-error event naming only the method and the
 * argument.
 */
package forage.bridge

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.forage.CapturePaymentParams
import com.mirobex.reactnative.forage.CapturePaymentResponse
import com.mirobex.reactnative.forage.CheckBalanceParams
import com.mirobex.reactnative.forage.CheckBalanceResponse
import com.mirobex.reactnative.forage.TokenizeEBTCardParams
import com.mirobex.reactnative.forage.TokenizeEBTCardResponse
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface ForageModuleCallbacks {
    suspend fun onTokenizeEBTCard(
        params: TokenizeEBTCardParams,
        api: PromiseCallback<TokenizeEBTCardResponse>,
    )

    suspend fun onCheckBalance(
        params: CheckBalanceParams,
        api: PromiseCallback<CheckBalanceResponse>,
    )

    suspend fun onCapturePayment(
        params: CapturePaymentParams,
        api: PromiseCallback<CapturePaymentResponse>,
    )

    /**
     * Returns true for every throwable unless overridden. The three checks below inherit this
     * answer.
     */
    fun isRecoverableError(throwable: Throwable): Boolean = true

    fun isNonFatalError(throwable: Throwable): Boolean = isRecoverableError(throwable)

    fun shouldSuppressError(throwable: Throwable): Boolean = isRecoverableError(throwable)

    fun isRetryableError(throwable: Throwable): Boolean = isRecoverableError(throwable)

    /** Reports a parse error event for the given method and argument. */
    fun reportFailure(
        properties: ReadableValue?,
        promise: Promise?,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) {
        ErrorReporter.report(ForageModuleParseError(methodName, argName))
    }

    /**
     * logWarning, logError and reportError are identical aliases that require non-null properties
     * and promise. Overriding reportFailure changes all three. The default ignores properties,
     * promise and throwable.
     */
    fun logWarning(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) = reportFailure(properties, promise, methodName, argName, throwable)

    fun logError(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) = reportFailure(properties, promise, methodName, argName, throwable)

    fun reportError(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) = reportFailure(properties, promise, methodName, argName, throwable)

    /**
     * The properties map is computed once, at construction, from methodName and argName. For
     * example, ("onCheckBalance", "params") gives {methodName=onCheckBalance, argName=params,
     * module=ForageModule}. Passing properties explicitly replaces this map, and the map then no
     * longer follows the two names.
     */
    data class ForageModuleParseError(
        val methodName: String,
        val argName: String,
        override val name: String = "gp_rn_module_parse_error",
        override val properties: Map<String, String> =
            ParseErrorPropertiesFactory.buildProperties(methodName, argName)
    ) : AnalyticsEvent {
        // The companion is named so that the default value of properties can call buildProperties
        // while the constructor runs.
        companion object ParseErrorPropertiesFactory {
            fun buildProperties(methodName: String, argName: String): Map<String, String> = mapOf(
                "methodName" to methodName,
                "argName" to argName,
                "module" to "ForageModule",
            )
        }
    }
}
