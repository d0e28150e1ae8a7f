/*
 * Exposes two promise-based methods to React Native and forwards their work to the
 * OverAirUpdatesModuleSpec implementation from inside the module's coroutine scope. Each call
 * hands safeExecuteAsync the same set of inputs: the promise mapped to turn the result into a
 * bridge map, the module name, the method name, an error classifier from the spec, and a block
 * that calls the spec with a callback. setUpdatesUrl parses its arguments on the calling thread
 * and launches only after parsing succeeds.
 */
package com.mirobex.reactnative.ota

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import app.zenvolio.safeExecuteAsync
import react.promise.ReadableValue
import react.promise.mapPromise
import ota.OverAirUpdatesModuleSpec
import ota.ArgumentsMapFactory as SetUpdatesUrlResponse
import kotlinx.coroutines.launch

/**
 * This name matches the moduleName default from ModuleNameProvider, which getName returns.
 */
@ReactModule(name = "OverAirUpdatesModule")
internal class OverAirUpdatesModuleDelegate(
    val module: OverAirUpdatesModuleSpec,
    reactApplicationContext: ReactApplicationContext
): RNCoroutineModule(reactApplicationContext), ModuleNameProvider {
    override fun getName(): String {
        return moduleName
    }

    @ReactMethod
    fun getUpdatesUrl(promise: Promise) {
        // The bridge method returns without waiting for the launched work, so the promise is
        // settled later from within the coroutine.
        moduleScope.launch {
            safeExecuteAsync(
                promise.mapPromise { response: GetUpdatesUrlResponse ->
                    ReadableValue.MapValue(GetUpdatesUrlResponse.toReadableMap(response))
                },
                moduleName,
                "getUpdatesUrl",
                { module.isIgnorable(it) },
                { callback -> module.getUpdatesUrl(callback) }
            )
        }
    }

    @ReactMethod
    fun setUpdatesUrl(properties: ReadableMap, promise: Promise) {
        // Invalid parameters are reported through the module before anything is launched.
        val params = try {
            OverAirUpdatesParams.fromReadableMap(properties)
        } catch (t: Throwable) {
            module.handleError(ReadableValue.fromReadableMap(properties), promise, "setUpdatesUrl", "params", t)
            // Returning here skips the launch, so the spec's setUpdatesUrl is never called with
            // unparsed input.
            return
        }

        moduleScope.launch {
            // Unlike getUpdatesUrl, errors here are classified with isRecoverable, and the
            // response is converted with createEmptyMap.
            safeExecuteAsync(
                promise.mapPromise { response: SetUpdatesUrlResponse ->
                    ReadableValue.MapValue(SetUpdatesUrlResponse.createEmptyMap(response))
                },
                moduleName,
                "setUpdatesUrl",
                { module.isRecoverable(it) },
                { callback -> module.setUpdatesUrl(params, callback) }
            )
        }
    }
}
