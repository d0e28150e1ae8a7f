/*
 * Defines the callbacks the React Native app-updates module implements. The two suspend handlers
 * answer bridge calls through a PromiseCallback by resolving or rejecting it. The default methods
 * cover error handling: reportError hands off to reportRejection, which sends a parse-error
 * analytics event built from the method and argument names. canRecover returns true for every
 * throwable. shouldReport and shouldFail only defer to canRecover.
 */
package reactnative.appupdates

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.appupdates.AppUpdateAvailabilityRequest
import com.mirobex.reactnative.appupdates.AppUpdateAvailabilityResponse
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface AppUpdatesCallbacks {

    suspend fun onIsUpdateAvailable(params: AppUpdateAvailabilityRequest, api: PromiseCallback<AppUpdateAvailabilityResponse>)

    suspend fun onLaunchNativeUpdate(api: PromiseCallback<EmptyMapBuilder>)


    /**
     * Analytics event for a bridge argument that failed to parse. The name and properties default
     * from the constructor arguments, so methodName m and argName a give properties methodName=m,
     * argName=a, module=AppUpdatesModule.
     */
    data class AppUpdatesModuleParseError(
        val methodName: String,
        val argName: String,
        override val name: String = "gp_rn_module_parse_error",
        override val properties: Map<String, String> = defaultProperties(methodName, argName),
    ) : AnalyticsEvent {

        companion object {
            fun defaultProperties(methodName: String, argName: String): Map<String, String> =
                mapOf(
                    "methodName" to methodName,
                    "argName" to argName,
                    "module" to "AppUpdatesModule",
                )
        }
    }

    /**
     * Passes everything unchanged to reportRejection, which also accepts a null properties value
     * and a null promise.
     */
    fun reportError(properties: ReadableValue, promise: Promise, methodName: String, argName: String, throwable: Throwable) {
        reportRejection(properties, promise, methodName, argName, throwable)
    }

    /**
     * Only the method and argument names reach the reported event; the properties, promise and
     * throwable are not used here.
     */
    fun reportRejection(properties: ReadableValue?, promise: Promise?, methodName: String, argName: String, throwable: Throwable) {
        ErrorReporter.report(
            AppUpdatesModuleParseError(
                methodName = methodName,
                argName = argName
            ),
        )
    }


    /**
     * Returns true for any throwable, so shouldReport and shouldFail also return true for every
     * input.
     */
    fun canRecover(throwable: Throwable): Boolean {
        return true
    }

    fun shouldReport(throwable: Throwable): Boolean {
        return canRecover(throwable)
    }

    fun shouldFail(throwable: Throwable): Boolean {
        return canRecover(throwable)
    }
}
