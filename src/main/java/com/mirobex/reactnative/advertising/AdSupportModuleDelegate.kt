/*
 * React Native bridge module that exposes getAdSupportState to JavaScript and forwards the work to
 * an AdSupportSpec. Each request runs in moduleScope. It is wrapped by safeExecuteAsync, which
 * receives the module name, the method name and the spec's isRetryable predicate. The resolved
 * AdSupportState is converted to a ReadableMap before it reaches the promise.
 */
package com.mirobex.reactnative.advertising

import advertising.AdSupportSpec
import app.zenvolio.safeExecuteAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise

@ReactModule(name = "AdSupportModule")
class AdSupportModuleDelegate(
    private val module: AdSupportSpec,
    reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), ModuleNameProvider {

    @ReactMethod
    fun getAdSupportState(promise: Promise) {
        moduleScope.launch {
            // mapPromise converts the AdSupportState result into a MapValue through toReadableMap
            // before JavaScript receives it.
            promise.mapPromise<AdSupportState> { ReadableValue.MapValue(AdSupportState.toReadableMap(it)) }
                .safeExecuteAsync(
                    moduleName,
                    "getAdSupportState",
                    module::isRetryable
                ) {
                    module.getAdSupportState(it)
                }
        }
    }

    override fun getName() = moduleName
}
