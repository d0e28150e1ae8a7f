/*
 * Exposes three scan operations to React Native, each started in the module's coroutine scope.
 * Each method first maps the promise's typed result to a bridge map. It then gives
 * safeExecuteAsync the module name, the method name and two function references from
 * ScanOperations.
 */
package com.mirobex.reactnative.lanvetec

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise
import app.zenvolio.safeExecuteAsync
import app.lanvetec.bridge.ScanOperations

@ReactModule(name = "LanvetecModule")
class LanvetecModuleDelegate(
  val module: ScanOperations, reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), ModuleNameProvider {

  override fun getName() = moduleName
  
  @ReactMethod
  fun scanBarcodeDocument(promise: Promise) {
    // The React method returns at once, and the scan work runs inside moduleScope.
    moduleScope.launch {
      promise
        .mapPromise<BarcodeDocument?> { ReadableValue.MapValue(BarcodeDocument.toReadableMap(it)) }
        .safeExecuteAsync(moduleName, "scanBarcodeDocument", module::isImmediateRetry, module::onScanBarcodeDocument)
    }
  }
  
  @ReactMethod
  fun scanOneSidedDocument(promise: Promise) {
    moduleScope.launch {
      promise
        .mapPromise<OneSidedDocument?> { ReadableValue.MapValue(OneSidedDocument.toReadableMap(it)) }
        .safeExecuteAsync(moduleName, "scanOneSidedDocument", module::isTransient, module::onScanOneSidedDocument)
    }
  }
  
  @ReactMethod
  fun scanTwoSidedDocument(promise: Promise) {
    // The barcode scan passes isImmediateRetry and the one-sided scan passes isTransient; this
    // method passes isRecoverable instead.
    moduleScope.launch {
      promise
        .mapPromise<TwoSidedDocument?> { ReadableValue.MapValue(TwoSidedDocument.toReadableMap(it)) }
        .safeExecuteAsync(moduleName, "scanTwoSidedDocument", module::isRecoverable, module::onScanTwoSidedDocument)
    }
  }
}
