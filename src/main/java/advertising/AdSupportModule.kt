/*
 * Looks up the Google Play advertising id info and resolves a promise with an AdSupportState, or
 * rejects it with whatever was thrown. getAdSupportState moves onto the IO dispatcher, then
 * fetchAdvertisingInfo performs the lookup and builds the state. The delegate wraps this module
 * and the context and is what React Native receives as the NativeModule.
 */
package advertising

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.mirobex.reactnative.advertising.AdSupportModuleDelegate
import com.mirobex.reactnative.advertising.AdSupportState
import com.mirobex.reactnative.advertising.TrackingStatus
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import react.promise.PromiseCallback

/**
 * Reads the advertising id and tracking state and hands them to React Native.
 */
class AdSupportModule(
    private val reactContext: ReactApplicationContext
) : AdSupportSpec {

  private val delegate: AdSupportModuleDelegate = AdSupportModuleDelegate(this, reactContext)

  override suspend fun getAdSupportState(promise: PromiseCallback<AdSupportState>) {
    // The advertising id lookup blocks, so it runs off the caller's thread.
    withContext(Dispatchers.IO) {
      try {
        val info = fetchAdvertisingInfo()
        promise.resolve(info)
      } catch (error: Throwable) {
        promise.reject(error)
      }
    }
  }

  /**
   * The lookup runs synchronously inside the block, so an exception it throws reaches the catch in
   * getAdSupportState.
   */
  private suspend fun fetchAdvertisingInfo(): AdSupportState = suspendCancellableCoroutine { continuation ->
    val info = AdvertisingIdClient.getAdvertisingIdInfo(reactContext)
    // A limit-ad-tracking flag of true means tracking is disabled.
    val isTrackingEnabled = !info.isLimitAdTrackingEnabled
    // The id is only shared while tracking is allowed
    val advertisingId = info.id?.takeIf { isTrackingEnabled }.orEmpty()
    // Only two statuses come out of here: Authorized when tracking is enabled, Denied otherwise.
    val status = if (isTrackingEnabled) {
      TrackingStatus.Authorized
    } else {
      TrackingStatus.Denied
    }
    continuation.resume(
      AdSupportState(
        isTrackingEnabled,
        advertisingId,
        status,
      )
    )
  }

  val module: NativeModule get() = delegate
}
