/*
 * Declares the login and logout callbacks that an auth bridge module implements. It also provides
 * default error handling that reports parse failures as AuthModuleParseError analytics events. By
 * default every throwable counts as handleable, so both the reject check and the report check
 * return true.
 */
package reactnative.auth

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.auth.AuthParams
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface AuthModuleContract {

    /**
     * Logs the user in with the token and optional user id in [params], then resolves [api].
     */
    suspend fun onLogin(params: AuthParams, api: PromiseCallback<LoginResultMapper>)

    /**
     * Logs the user out, then resolves [api].
     */
    suspend fun onLogout(api: PromiseCallback<LogoutResultMapper>)

    /**
     * The default only reports the method and argument names, leaving promise unsettled and
     * properties and throwable unused.
     */
    fun handleError(
        properties: ReadableValue?,
        promise: Promise?,
        methodName: String,
        argName: String,
        throwable: Throwable
    ) {
        ErrorReporter.report(AuthModuleParseError(methodName, argName))
    }

    /**
     * Forwards to handleError unchanged, so overriding handleError changes both paths.
     */
    fun handleErrorWithProperties(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable
    ) {
        handleError(properties, promise, methodName, argName, throwable)
    }

    fun canHandleError(
        throwable: Throwable
    ): Boolean = true

    /**
     * Both checks delegate to canHandleError, so overriding it changes rejection and reporting
     * together.
     */
    fun shouldRejectPromise(throwable: Throwable): Boolean = canHandleError(throwable)

    fun shouldReportError(throwable: Throwable): Boolean = canHandleError(throwable)

    data class AuthModuleParseError(
        val methodName: String,
        val argName: String,
        override val name: String = "gp_rn_module_parse_error",
        override val properties: Map<String, String> = defaultProperties(methodName, argName)
    ) : AnalyticsEvent {
        companion object {
            fun defaultProperties(methodName: String, argName: String) = mapOf(
                "methodName" to methodName,
                "argName" to argName,
                "module" to "AuthModule"
            )
        }
    }
}
