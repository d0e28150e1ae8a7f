/*
 * Copies the email enhancement flag from a fetched result into the presenter's useCachedCompany;
 * on error only a warning is logged and the flag stays unchanged.
 */
package co.lorbemex.android

internal class EmailEnchantmentCallback(private val presenter: CallPresenter) :
    EmptyCallback<StateChangeHandler.ResultPayload>() {

    override fun onSuccess(response: StateChangeHandler.ResultPayload) {

        presenter.useCachedCompany = response.result.isEmailEnhancementEnabled()
    }

    override fun onError() {
        logw("Couldn't get email enchantment feature availability")
    }
}
