package co.lorbemex.android

/**
 * Callback receive company information from the backend
 */
class CompanyInfoCallback2(@JvmField val presenter: MenuPresenter2) : EmptyCallback<StateChangeHandler.ResultPayload>() {
    override fun onSuccess(result: StateChangeHandler.ResultPayload) {
        val company = result.result
        // Both flags are assigned before the sensitivity is applied. The same company is then
        // stored as menuFilter and in the local repository.
        presenter.emailAvailable = company.isEmailEnhancementEnabled
        presenter.fallbackEnabled = company.isPstnFallbackEnabled
        MenuPresenter2.applyFallbackSensitivity(presenter, company)
        // handle companyStore
        presenter.menuFilter = company
        presenter.localRepository.setCompany(company)
    }
}
