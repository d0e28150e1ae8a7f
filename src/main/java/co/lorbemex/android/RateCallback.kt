/*
 * Reports the result of sending a rating for a communication. A transport failure is logged and
 * hides the loading indicator if the fragment is added, while any HTTP response clears the stored
 * rating data and shows the success dialog.
 */
package co.lorbemex.android

internal class RateCallback(val call: Communication, val rateContext: RatingState) : ResultHandler<RatingResponse> {

    override fun onFailure(request: Request, t: Throwable) {
        Logger.logWarning(t, "Rate send error [%s %d]", call.entityNamePlural, call.id)
        val context = this.rateContext
        if (context.view.isFragmentAdded()) {
            context.view.showLoading(false)
        }
    }

    override fun onResponse(request: Request, response: HttpResponse2<RatingResponse>) {
        val statusCode = response.statusCode
        // Only status 200 is logged as success; other codes still clear the data and show the
        // dialog.
        if (statusCode == 200) {
            Logger.logInfo("Rate send success [%s %d]", call.entityNamePlural, call.id)
        } else {
            Logger.logWarning("Rate send error with code %d [%s %d]", statusCode, call.entityNamePlural, call.id)
        }
        val context = this.rateContext
        context.localRepository.rateRepository.clearRatingData()
        if (context.view.isFragmentAdded()) {
            context.view.showSuccessDialog()
        }
    }
}
