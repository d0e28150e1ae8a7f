/*
 * Implements the app-rating operations on Android. requestReview gets review info from the Play
 * review manager and launches the review flow on the current activity. checkAvailability reports
 * whether the Play Store is installed and an activity exists. Both read the React context through
 * a delegate built around this module, which is also exposed as the NativeModule.
 */
package app.apprating

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.play.core.review.ReviewManagerFactory
import com.mirobex.reactnative.apprating.IsAppStoreAvailableResponse as AppStoreAvailabilityResponse
import com.mirobex.reactnative.apprating.StoreReviewModuleDelegate
import react.promise.PromiseCallback
import app.packages.isPlayStoreInstalled
import app.review.launchReviewFlow
import app.review.requestReviewInfo

class AppRatingModule(context: ReactApplicationContext) : AppRatingApi {

    companion object

    private val delegate = StoreReviewModuleDelegate(this, context)

    override suspend fun requestReview(api: PromiseCallback<EmptyResult>) {
        val reviewManager = ReviewManagerFactory.create(delegate.reactContext)
        val activity = delegate.reactContext.currentActivity

        // launchReviewFlow needs an activity, so a null one rejects the promise before any review
        // info is requested.
        if (activity == null) {
            api.reject("ERR_STORE_REVIEW_FAILED", "CurrentActivity is null")
            return
        }

        val reviewInfo = requestReviewInfo(reviewManager)
        launchReviewFlow(reviewManager, activity, reviewInfo)

        api.resolve(EmptyResult)
    }

    override suspend fun checkAvailability(api: PromiseCallback<AppStoreAvailabilityResponse>) {
        val reactContext = delegate.reactContext
        val inAppReviewAvailable = isPlayStoreInstalled(reactContext) && reactContext.currentActivity != null

        api.resolve(AppStoreAvailabilityResponse(inAppReviewAvailable))
    }
    val nativeModule: NativeModule get() = delegate
}
