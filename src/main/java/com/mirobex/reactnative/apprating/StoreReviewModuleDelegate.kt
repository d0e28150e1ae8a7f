/*
 * Exposes two promise-based bridge methods that forward to AppRatingApi. Each one launches a
 * coroutine in the module scope. It wraps the promise so the result is turned into a bridge map,
 * then runs the API call through safeExecuteAsync with its own predicate for reporting errors. The
 * name comes from ModuleNamed, so getName and the error tags match the annotation.
 */
package com.mirobex.reactnative.apprating

import com.facebook.react.module.annotations.ReactModule as NativeModule
import app.apprating.AppRatingApi
import app.apprating.EmptyResult
import app.zenvolio.safeExecuteAsync
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.mirobex.reactnative.shared.RNCoroutineModule
import kotlinx.coroutines.launch
import react.promise.ReadableValue
import react.promise.mapPromise

@NativeModule(name = "StoreReviewModule")
class StoreReviewModuleDelegate(
  private val module: AppRatingApi,
  reactApplicationContext: ReactApplicationContext
) : RNCoroutineModule(reactApplicationContext), ModuleNamed {

  @ReactMethod
  fun isAvailableAsync(promise: Promise) {
    moduleScope.launch {
      // The mapper turns the response object into a map value for the JavaScript side.
      val promiseCallback = promise.mapPromise<IsAppStoreAvailableResponse> { response ->
        val availabilityResponse = IsAppStoreAvailableResponse.toReadableMap(response)
        ReadableValue.MapValue(availabilityResponse)
      }
      // Throwables here go to module::shouldReportCheckAvailabilityError, tagged with this module and method
      // name.
      promiseCallback.safeExecuteAsync(
        moduleName = moduleName,
        methodName = "isAvailableAsync",
        shouldLogError = module::shouldReportCheckAvailabilityError
      ) { callback ->
        module.checkAvailability(callback)
      }
    }
  }

  @ReactMethod
  fun requestReview(promise: Promise) {
    moduleScope.launch {
      val promiseCallback = promise.mapPromise<EmptyResult> { response ->
        val availabilityResponse = EmptyResult.toReadableMap(response)
        ReadableValue.MapValue(availabilityResponse)
      }
      promiseCallback.safeExecuteAsync(
        moduleName = moduleName,
        methodName = "requestReview",
        shouldLogError = module::shouldReportRequestReviewError
      ) { callback ->
        module.requestReview(callback)
      }
    }
  }

  /**
   * React Native registers the module under this name, which here is StoreReviewModule.
   */
  override fun getName(): String = moduleName

}
