/*
 * Exposes login and logout to React Native by passing each call to an AuthModuleContract. Login
 * first turns the incoming map into AuthParams on the calling thread. If that fails, the
 * contract's error handler gets the raw properties and the promise, and no coroutine starts.
 * Otherwise both methods launch on moduleScope and run through safeExecuteAsync. There the
 * contract's callback result is mapped into a map value for the promise.
 */
package com.mirobex.reactnative.auth

import app.zenvolio.safeExecuteAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise
import reactnative.auth.AuthModuleContract
import reactnative.auth.LoginResultMapper as LoginResult
import reactnative.auth.LogoutResultMapper as LogoutResult

@ReactModule(name = ModuleNameProvider.MODULE_NAME)
internal class AuthModuleDelegate(
    private val module: AuthModuleContract,
    reactApplicationContext: ReactApplicationContext,
) : RNCoroutineModule(reactApplicationContext), ModuleNameProvider {

    /**
     * Returns the interface default "AuthModule", the same constant the ReactModule annotation
     * uses.
     */
    override fun getName(): String = moduleName

    @Suppress("unused")
    @ReactMethod
    fun login(properties: ReadableMap, promise: Promise) {
        // A parse failure is caught here, so the contract is never called with partial params.
        val params = try {
            AuthParams.fromReadableMap(properties)
        } catch (throwable: Throwable) {
            module.handleErrorWithProperties(
                ReadableValue.fromReadableMap(properties),
                promise,
                "login",
                "params",
                throwable,
            )

            // Returning stops the launch below; the error handler has already received the
            // promise.
            return
        }

        moduleScope.launch {
            // Login decides error logging with shouldRejectPromise, while logout uses
            // shouldReportError.
            safeExecuteAsync(
                api = promise.mapPromise<LoginResult> { loginResult ->
                    ReadableValue.MapValue(LoginResult.toReadableMap(loginResult))
                },
                moduleName = moduleName,
                methodName = "login",
                shouldLogError = module::shouldRejectPromise,
                func = { callback -> module.onLogin(params, callback) },
            )
        }
    }

    @Suppress("unused")
    @ReactMethod
    fun logout(promise: Promise) {
        moduleScope.launch {
            // onLogout takes only the callback, so it is passed as a method reference.
            safeExecuteAsync(
                api = promise.mapPromise<LogoutResult> { logoutResult ->
                    ReadableValue.MapValue(LogoutResult.toReadableMap(logoutResult))
                },
                moduleName = moduleName,
                methodName = "logout",
                shouldLogError = module::shouldReportError,
                func = module::onLogout,
            )
        }
    }
}
