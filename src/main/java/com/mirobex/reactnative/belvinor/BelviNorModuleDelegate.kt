/*
 * Exposes three promise-based methods to JavaScript under the name from ModuleNameProvider and
 * forwards each to the injected BelviNorCallbacks. Methods that take arguments first parse the
 * incoming map synchronously. If parsing fails, they hand the raw map and the promise to a
 * reporting method on the callbacks and stop. Otherwise they launch a coroutine on moduleScope and
 * wrap the promise with mapPromise so the callback's result is turned into a map. They then run
 * the callbacks method through safeExecuteAsync.
 */
package com.mirobex.reactnative.belvinor

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise
import app.zenvolio.safeExecuteAsync
import app.belvinor.bridge.BelviNorCallbacks
import app.belvinor.bridge.EmptyRequestMapper as ScheduleUpdateResponse
import app.belvinor.bridge.EmptyResultMapper as SetEnabledResponse

@ReactModule(name = "BelviNorModule")
class BelviNorModuleDelegate(
    private val module: BelviNorCallbacks,
    reactApplicationContext: ReactApplicationContext,
) : RNCoroutineModule(reactApplicationContext), ModuleNameProvider {
    override fun getName(): String {
        return moduleName
    }

    @ReactMethod
    fun setEnabled(properties: ReadableMap, promise: Promise) {
        // Parsing runs on the calling thread before any coroutine starts, so malformed input never
        // reaches setEnabled on the callbacks.
        val params = try {
            TaskStatusParams.fromReadableMap(properties)
        } catch (e: Throwable) {
            module.reportParseError(
                properties = ReadableValue.fromReadableMap(properties),
                promise = promise,
                methodName = "setEnabled",
                argName = "params",
                throwable = e,
            )
            // Returning here skips the launch, so the promise is only handed to reportParseError.
            return
        }

        moduleScope.launch {
            val promiseCallback = promise.mapPromise<SetEnabledResponse> { ReadableValue.MapValue(SetEnabledResponse.mapEmpty(it)) }
            promiseCallback.safeExecuteAsync(
                moduleName = moduleName,
                methodName = "setEnabled",
                shouldLogError = module::ignoresError,
            ) { module.setEnabled(params, it) }
        }
    }

    @ReactMethod
    fun scheduleUpdate(properties: ReadableMap, promise: Promise) {
        val params = try {
            ScheduleParams.fromReadableMap(properties)
        } catch (e: Throwable) {
            // Unlike setEnabled, a parse failure here goes to reportWarning rather than
            // reportParseError.
            module.reportWarning(
                properties = ReadableValue.fromReadableMap(properties),
                promise = promise,
                methodName = "scheduleUpdate",
                argName = "params",
                throwable = e,
            )
            return
        }

        moduleScope.launch {
            val promiseCallback = promise.mapPromise<ScheduleUpdateResponse> { ReadableValue.MapValue(ScheduleUpdateResponse.mapEmpty(it)) }
            // Each method passes a different callbacks predicate as shouldLogError: isFatal here,
            // ignoresError and shouldRetry in the others.
            promiseCallback.safeExecuteAsync(
                moduleName = moduleName,
                methodName = "scheduleUpdate",
                shouldLogError = module::isFatal,
            ) {
                module.scheduleInterval(params, it)
            }
        }
    }

    @ReactMethod
    fun isEnabled(promise: Promise) {
       // This method takes no arguments, so there is no parse step and the coroutine starts at
       // once.
       moduleScope.launch {
           val promiseCallback = promise.mapPromise<BelviNorStatusResponse> { ReadableValue.MapValue(BelviNorStatusResponse.toReadableMap(it)) }
           promiseCallback.safeExecuteAsync(
               moduleName = moduleName,
               methodName = "isEnabled",
               shouldLogError = module::shouldRetry,
           ) {
               module.isEnabled(it)
           }
       }
    }
}
