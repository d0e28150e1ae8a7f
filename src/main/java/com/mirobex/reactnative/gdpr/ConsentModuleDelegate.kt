/*
 * Exposes one React Native method that reads a consent map from JavaScript and passes it to a
 * ConsentHandler on the module's coroutine scope. Parsing runs first, on the calling thread. If
 * parsing throws, the handler gets the raw map and the error, and no coroutine starts. Otherwise
 * the promise is wrapped so that a ResultMapper result is turned into a map value.
 */
package com.mirobex.reactnative.gdpr

import app.zenvolio.safeExecuteAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import consent.ConsentHandler
import consent.ResultMapper
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise

@ReactModule(name = "ConsentModule")
class ConsentModuleDelegate(private val module: ConsentHandler, reactApplicationContext: ReactApplicationContext) :
    RNCoroutineModule(reactApplicationContext),
    ConsentModuleSpec {
    /**
     * Returns the name from ConsentModuleSpec, which matches the string in the ReactModule
     * annotation.
     */
    override fun getName() = moduleName

    @ReactMethod
    fun updateConsentManager(properties: ReadableMap, promise: Promise) {
        val params = try {
            ConsentParams.fromReadableMap(properties)
        } catch (t: Throwable) {
            module.handleError(
                properties = ReadableValue.fromReadableMap(properties),
                promise = promise,
                methodName = "updateConsentManager",
                argName = "params",
                throwable = t
            )
            // The early return keeps the launch below from running when there are no parsed
            // params.
            return
        }

        moduleScope.launch {
            val responseMapper = promise.mapPromise<ResultMapper> {
                ReadableValue.MapValue(with(ResultMapper) { it.toReadableMap() })
            }
            safeExecuteAsync(
                api = responseMapper,
                moduleName = moduleName,
                methodName = "updateConsentManager",
                shouldLogError = { module.shouldRetry(it) }
            ) {
                module.updateConsent(params, it)
            }
        }
    }
}
