/*
 * Declares the app-rating operations, each settled through a PromiseCallback, plus hooks deciding
 * whether failures are reported; both specific hooks defer to shouldReportError.
 */
package app.apprating

import react.promise.PromiseCallback
import com.mirobex.reactnative.apprating.IsAppStoreAvailableResponse as AppStoreAvailabilityResponse

interface AppRatingApi {
    suspend fun checkAvailability(api: PromiseCallback<AppStoreAvailabilityResponse>)

    suspend fun requestReview(api: PromiseCallback<EmptyResult>)

    fun shouldReportRequestReviewError(throwable: Throwable): Boolean = shouldReportError(throwable)

    fun shouldReportCheckAvailabilityError(throwable: Throwable): Boolean = shouldReportError(throwable)

    /**
     * By default every throwable is reported.
     */
    fun shouldReportError(throwable: Throwable): Boolean = true
}
