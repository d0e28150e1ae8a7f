package app.review

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlinx.coroutines.tasks.await

/** Asks Play for a review session. */
suspend fun requestReviewInfo(reviewManager: ReviewManager): ReviewInfo =
    reviewManager.requestReviewFlow().await()

/** Shows the review card over [activity]; returns when the flow has ended. */
suspend fun launchReviewFlow(reviewManager: ReviewManager, activity: Activity, reviewInfo: ReviewInfo) {
    reviewManager.launchReviewFlow(activity, reviewInfo).await()
}
