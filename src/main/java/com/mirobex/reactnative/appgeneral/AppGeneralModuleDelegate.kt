package com.mirobex.reactnative.appgeneral

import annotations.ModuleName
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import app.nativebridge.GeneralModuleSpec
import app.nativebridge.NoOpResult
import zenvolio.safeExecuteAsync
import reactpromise.PromiseResult.ReadableValue
import reactpromise.mapPromise

@ModuleName(name = "AppGeneralModule")
class AppGeneralModuleDelegate(
    val module: GeneralModuleSpec,
    reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), AppGeneralModuleSpec {

    override fun getName(): String = moduleName

    @ReactMethod
    fun getVisitorIdentifier(promise: Promise) {
        // Work runs in moduleScope, so this method returns at once and the promise is settled
        // later through safeExecuteAsync.
        moduleScope.launch {
            safeExecuteAsync(
                promise.mapPromise { ReadableValue(VisitorIdentifierResponse.toReadableMap(it)) },
                moduleName,
                "getVisitorIdentifier",
                shouldReport = { module.shouldReport(it) }
            ) { module.getVisitorId(it) }
        }
    }

    @ReactMethod
    fun novusIsReady(promise: Promise) {
        moduleScope.launch {
            safeExecuteAsync(
                promise.mapPromise { ReadableValue(NoOpResult.instance.createEmptyMap(it)) },
                moduleName,
                "novusIsReady",
                shouldReport = { module.shouldRetry(it) }
            ) { module.notifyNovusStarted(it) }
        }
    }
}
