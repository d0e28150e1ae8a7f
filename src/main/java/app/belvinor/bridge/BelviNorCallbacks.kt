/*
 * Defines the suspend operations a bridge module implements (toggling, scheduling and querying),
 * each answering through a PromiseCallback, along with default error hooks. reportParseError and
 * reportWarning both forward to reportError, which sends a BelviNorModuleParseError analytics
 * event through ErrorReporter. handlesError defaults to true, and shouldRetry, ignoresError and
 * isFatal all return its value. Overriding handlesError alone therefore changes all three answers
 * together.
 */
package app.belvinor.bridge

import analytics.AnalyticsEvent
import analytics.ErrorReporter
import com.facebook.react.bridge.Promise
import com.mirobex.reactnative.belvinor.BelviNorStatusResponse
import com.mirobex.reactnative.belvinor.ScheduleParams
import com.mirobex.reactnative.belvinor.TaskStatusParams
import react.promise.PromiseCallback
import react.promise.ReadableValue

interface BelviNorCallbacks {

    fun reportParseError(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) = reportError(properties, promise, methodName, argName, throwable)

    fun handlesError(throwable: Throwable): Boolean = true

    suspend fun setEnabled(params: TaskStatusParams, api: PromiseCallback<EmptyResultMapper>)

    fun shouldRetry(throwable: Throwable): Boolean = handlesError(throwable)

    suspend fun scheduleInterval(params: ScheduleParams, api: PromiseCallback<EmptyRequestMapper>)

    fun ignoresError(throwable: Throwable): Boolean = handlesError(throwable)

    // Only reports the failure; the promise is left untouched.
    fun reportError(
        properties: ReadableValue?,
        promise: Promise?,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) {
        ErrorReporter.report(BelviNorModuleParseError(methodName = methodName, argName = argName))
    }

    fun isFatal(throwable: Throwable): Boolean = handlesError(throwable)

    suspend fun isEnabled(api: PromiseCallback<BelviNorStatusResponse>)

    fun reportWarning(
        properties: ReadableValue,
        promise: Promise,
        methodName: String,
        argName: String,
        throwable: Throwable,
    ) = reportError(properties, promise, methodName, argName, throwable)

    data class BelviNorModuleParseError(
        val methodName: String,
        val argName: String,
        override val name: String = "gp_rn_module_parse_error",
        override val properties: Map<String, String> = propertiesFor(methodName, argName),
    ) : AnalyticsEvent {

        companion object {
            /**
             * Builds the event payload from the two names plus a fixed module tag. For example,
             * ("setEnabled", "enabled") yields methodName=setEnabled, argName=enabled and
             * module=BelviNorModule.
             */
            fun propertiesFor(methodName: String, argName: String) = mapOf(
                "methodName" to methodName,
                "argName" to argName,
                "module" to "BelviNorModule",
            )
        }
    }
}
