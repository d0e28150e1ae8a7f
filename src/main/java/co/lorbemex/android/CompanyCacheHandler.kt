/*
 * Copies company settings from a use-case result onto the presenter: the email enhancement flag,
 * the fallback flag and the fallback sensitivity, and then the settings object itself; on error it
 * finishes the view if one is attached.
 */
package co.lorbemex.android

class CompanyCacheHandler(val owner: ChannelMenuPresenter2) :
    UseCase.UseCaseCallback<StateChangeHandler.ResultPayload> {
    override fun onSuccess(response: StateChangeHandler.ResultPayload) {
        val settings = response.result
        owner.isActive = settings.isEmailEnhancementEnabled()
        owner.isFallbackEnabled = settings.isPstnFallbackEnabled()
        // With fallback on, the company threshold wins and the configured sensitivity is the
        // backup, so null and 0.7 configured gives 0.7; with fallback off, sensitivity is fixed at
        // 0.85.
        owner.fallbackSensitivity = if (owner.isFallbackEnabled) {
            val configuredNumber: Number? = settings.fallbackNumberThreshold
            // If we don't have fallback threshold set inside company payload,
            // then we need to use default one from config
            (configuredNumber ?: owner.configuration.pstnFallbackSensitivity).toDouble()
        } else {
            0.85
        }
        Logger.logInfo("Fallback number sensitivity after updating cache is [%.2f]", owner.fallbackSensitivity)
        owner.userInfo = settings
    }

    override fun onError() {
        if (owner.view.isAttached) {
            owner.view.finish()
        }
    }

}
