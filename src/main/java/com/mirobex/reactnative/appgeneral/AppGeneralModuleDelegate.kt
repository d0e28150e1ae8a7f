/*
 * Exposes two promise-based methods to React Native under "AppGeneralModule" and forwards each to
 * the wrapped GeneralModuleSpec. Each call launches a coroutine in moduleScope. It hands
 * safeExecuteAsync a promise adapter that turns the result into a ReadableMap, the module and
 * method names, a predicate that decides whether an error is logged, and the block that calls into
 * module.
 */
package com.mirobex.reactnative.appgeneral

import com.facebook.react.module.annotations.ReactModule as ModuleName
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import app.nativebridge.GeneralModuleSpec
import app.nativebridge.NoOpResult
import app.zenvolio.safeExecuteAsync
import react.promise.ReadableValue
import react.promise.mapPromise

@ModuleName(name = "AppGeneralModule")
class AppGeneralModuleDelegate(
    val module: GeneralModuleSpec,
    reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), AppGeneralModuleSpec {

    override fun getName(): String = moduleName

    @ReactMethod
    fun getVisitorIdentifier(promise: Promise) {
        moduleScope.launch {
            // The result reaches JavaScript through VisitorIdentifierResponse.toReadableMap, and
            // module.shouldReport decides whether an error is logged.
            safeExecuteAsync(
                promise.mapPromise<VisitorIdentifierResponse> { ReadableValue.MapValue(VisitorIdentifierResponse.toReadableMap(it)) },
                moduleName,
                "getVisitorIdentifier",
                shouldLogError = { module.shouldReport(it) }
            ) { module.getVisitorId(it) }
        }
    }

    @ReactMethod
    fun novusIsReady(promise: Promise) {
        moduleScope.launch {
            // The result is wrapped by NoOpResult.createEmptyMap, and module.shouldLogError
            // filters the errors that are logged.
            safeExecuteAsync(
                promise.mapPromise<NoOpResult> { ReadableValue.MapValue(NoOpResult.createEmptyMap(it)) },
                moduleName,
                "novusIsReady",
                shouldLogError = { module.shouldLogError(it) }
            ) { module.notifyNovusStarted(it) }
        }
    }
}
