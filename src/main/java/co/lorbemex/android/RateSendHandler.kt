/*
 * Handles the reply to a rating submission. Any HTTP reply, success or error code, disables the
 * view, clears the stored rating data and hides the agent. Only a network failure keeps the
 * current rating and feedback in the repository and refreshes the view.
 */
package co.lorbemex.android

internal class RateSendHandler(
    val request: InitConfig,
    val rateController: RatingPresenter
) : ResultHandler<RatingResponse> {
    override fun onResponse(request: Request, response: HttpResult<RatingResponse>) {
        val status = response.statusCode
        if (status == 200) {
            Logger.logInfo("Rate send success [%s %d]", this.request.communicationType, this.request.id)
        } else {
            Logger.logWarning(
                "Rate send error with code %d [%s %d]",
                status,
                this.request.communicationType,
                this.request.id
            )
        }
        // Each view call is guarded because the view may have detached while the request was
        // running; the repository work runs either way.
        if (rateController.view.isAttached) {
            rateController.view.setEnabled(false)
        }
        rateController.localRepository.rateRepository.clearRatingData()
        if (rateController.view.isAttached) {
            rateController.view.hideAgent()
        }
    }

    override fun onFailure(request: Request, t: Throwable) {
        Logger.logDebug(t, "Rate send error [%s %d]", this.request.communicationType, this.request.id)
        if (rateController.view.isAttached) {
            rateController.view.setEnabled(false)
        }
        // The current rating and comment are saved to the repository, whereas the HTTP-reply path
        // clears them.
        rateController.localRepository.rateRepository.saveRatingValue(rateController.rating)
        rateController.localRepository.rateRepository.saveFeedback(rateController.comment)
        if (rateController.view.isAttached) {
            rateController.view.refresh()
        }
    }
}
