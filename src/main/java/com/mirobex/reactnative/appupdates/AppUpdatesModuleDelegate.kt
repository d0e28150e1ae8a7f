/*
 * Exposes two JS-callable methods as a React module and passes each call to an AppUpdatesCallbacks
 * implementation, running the work on the base module's moduleScope. isUpdateAvailable first
 * parses its argument map on the calling thread; if parsing fails, the promise is rejected through
 * reportRejection. Otherwise both methods wrap the promise with mapPromise, which converts the
 * typed result into a map, and hand it to safeExecuteAsync, whose block calls the matching
 * callback.
 */
package com.mirobex.reactnative.appupdates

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
import reactnative.appupdates.AppUpdatesCallbacks
import reactnative.appupdates.EmptyMapBuilder as LaunchNativeUpdateResult

@ReactModule(name = "AppUpdatesModule")
class AppUpdatesModuleDelegate(private val module: AppUpdatesCallbacks, reactApplicationContext: ReactApplicationContext) :
    RNCoroutineModule(reactApplicationContext), AppUpdatesModuleSpec {

    override fun getName() = moduleName

    @ReactMethod
    fun isUpdateAvailable(properties: ReadableMap, promise: Promise) {
        // Parsing runs before the coroutine is launched, so a malformed map is rejected at once
        // and never reaches onIsUpdateAvailable.
        val invocation = try {
            AppUpdateAvailabilityRequest.fromReadableMap(properties)
        } catch (th: Throwable) {
            module.reportRejection(
                ReadableValue.fromReadableMap(properties),
                promise = promise,
                methodName = "isUpdateAvailable",
                argName = "params",
                throwable = th
            )
            // Returning here keeps the promise that was just rejected from also being handed to
            // the coroutine.
            return
        }

        moduleScope.launch {
            safeExecuteAsync(
                api = promise.mapPromise<AppUpdateAvailabilityResponse> { ReadableValue.MapValue(AppUpdateAvailabilityResponse.toReadableMap(it)) },
                moduleName = moduleName,
                methodName = "isUpdateAvailable",
                shouldLogError = { module.shouldFail(it) },
            ) {
                module.onIsUpdateAvailable(invocation, it)
            }
        }
    }

    @ReactMethod
    fun launchNativeUpdate(promise: Promise) {
        moduleScope.launch {
            safeExecuteAsync(
                api = promise.mapPromise<LaunchNativeUpdateResult> { ReadableValue.MapValue(LaunchNativeUpdateResult.buildEmptyMap(it)) },
                moduleName = moduleName,
                methodName = "launchNativeUpdate",
                shouldLogError = { module.shouldReport(it) },
            ) {
                module.onLaunchNativeUpdate(it)
            }
        }
    }
}
