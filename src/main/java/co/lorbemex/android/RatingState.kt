package co.lorbemex.android

import co.lorbemex.android.data.LocalRepository

/**
 * The state for [RateView].
 */
internal class RatingState(val localRepository: LocalRepository, val apiManager: UjetApi, val view: RateView) {
    var rateInfo: InitConfig? = null
    var rating = 0
    var feedback: String? = null


    /**
     * The view should call this method to load the rating state.
     */
    fun loadRatingState() {
        // 0 means no rating is stored. Missing feedback loads as an empty string.
        rating = localRepository.rateRepository.preferences
                .getInt("co.lorbemex.android.rate.rating", 0)
        feedback = localRepository.rateRepository.preferences
                .getString("co.lorbemex.android.rate.feedback", "")
        rateInfo = localRepository.rateRepository.rating

        // A rating is already stored and CSAT is enabled: nothing to show
        if (rating != 0 && rateInfo?.csatSettings?.isEnabled == true) {
            // The view is skipped only when a rating exists and CSAT is enabled. A missing config
            // or disabled CSAT shows the view even with a stored rating.
            return
        } else {
            // State is still loaded when the view is detached. Only the display is skipped.
            if (view.isFragmentAdded()) {
                // Nothing to resend, so the rating ends here.
                view.onRatingDismissed()
            }
        }
    }
}
