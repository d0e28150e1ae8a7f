package com.mirobex.reactnative.appupdates

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import promises.mapPromise
import bridge.safeExecuteAsync
import reactnative.appupdates.AppUpdatesCallbacks
import appupdates.LaunchNativeUpdateResult

@ReactModule(name = "AppUpdatesModule")
class AppUpdatesModuleDelegate(private val module: AppUpdatesCallbacks, reactApplicationContext: ReactApplicationContext) :
    RNCoroutineModule(reactApplicationContext), AppUpdatesModuleSpec {

    override fun getName() = moduleName

    @ReactMethod
    fun isUpdateAvailable(properties: ReadableMap, promise: Promise) {
        // Params are parsed before any coroutine starts, so bad input is rejected at once with the
        // "params" code and never reaches onIsUpdateAvailable.
        val invocation = try {
            AppUpdateAvailabilityRequest.fromReadableMap(properties)
        } catch (th: Throwable) {
            module.reportRejection(
                ReadableValue.fromReadableMap(properties),
                promise = promise,
                method = "isUpdateAvailable",
                errorCode = "params",
                th = th
            )
            return
        }

        // Runs in moduleScope. safeExecuteAsync settles the promise, mapping the response through
        // toReadableMap.
        moduleScope.launch {
            safeExecuteAsync(
                promise = mapPromise(promise) { ReadableValue.MapValue(AppUpdateAvailabilityResponse.toReadableMap(it)) },
                moduleName = moduleName,
                method = "isUpdateAvailable",
                shouldReject = { module.shouldFail(it) },
            ) {
                module.onIsUpdateAvailable(invocation, it)
            }
        }
    }

    @ReactMethod
    fun launchNativeUpdate(promise: Promise) {
        // Takes no params, so there is no parse step to reject.
        moduleScope.launch {
            safeExecuteAsync(
                promise = mapPromise(promise) { ReadableValue.MapValue(LaunchNativeUpdateResult.toReadableMap(it)) },
                moduleName = moduleName,
                method = "launchNativeUpdate",
                shouldReject = { module.shouldReport(it) },
            ) {
                module.onLaunchNativeUpdate(it)
            }
        }
    }
}
