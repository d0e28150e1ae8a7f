/*
 * Registers a React Native module named DebugModule whose crash method throws a plain Exception on
 * the native side when invoked from JavaScript.
 */
package com.mirobex.reactnative.debug

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DebugModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    @ReactMethod
    @Throws(Exception::class)
    fun crash() {
        throw Exception("Native crash triggered by Novus (RN) module!")
    }

    override fun getName(): String {
        return "DebugModule"
    }
}
