/*
 * Copies a state-change result into the presenter's user info and its two flags; an error clears
 * only the user info and leaves the flags unchanged.
 */
package co.lorbemex.android

internal class ConnectionResponseCallback internal constructor(private val owner: ChannelMenuPresenter2) :
    UseCase.ResultCallback<StateChangeHandler.ResultPayload> {

    override fun onSuccess(response: StateChangeHandler.ResultPayload) {
        owner.userInfo = response.result
        owner.isActive = response.result.isEmailEnhancementEnabled
        owner.isFallbackEnabled = response.result.isPstnFallbackEnabled
    }

    override fun onError() {
        owner.userInfo = null
    }
}
