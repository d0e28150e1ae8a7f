/*
 * Exposes getButtonAttributionToken to React Native, backed by a ButtonAuthModule imported under
 * the ButtonMerchantModule alias. Each call launches a coroutine in moduleScope and passes
 * safeExecuteAsync a mapped promise, the module and method names, and two lambdas calling
 * getButtonJwt and refreshButtonJwt. The mapping wraps toReadableMap's output in
 * ReadableValue.MapValue.
 */
package com.mirobex.reactnative.buttonmerchant

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import reactnative.buttonauth.ButtonAuthModule as ButtonMerchantModule
import app.zenvolio.safeExecuteAsync
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise

@ReactModule(name = "ButtonMerchantModule")
class ButtonMerchantModuleDelegate(
    private val module: ButtonMerchantModule, reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), ButtonMerchantModuleSpec{


    @ReactMethod
    fun getButtonAttributionToken(promise: Promise) {
        moduleScope.launch {
            safeExecuteAsync(
                promise.mapPromise<ButtonAttributionTokenResponse> {
                    ReadableValue.MapValue(ButtonAttributionTokenResponse.toReadableMap(it))
                }, getModuleName(), "getButtonAttributionToken", { module.getButtonJwt(it) }, { module.refreshButtonJwt(it) })
        }
    }

    /**
     * Reuses the spec's default name, so getName matches the name passed to safeExecuteAsync.
     */
    override fun getName(): String = getModuleName()
}
