package co.lorbemex.android

/**
 * Callback receive company information from the backend
 */
class CompanyInfoCallback2(@JvmField val presenter: MenuPresenter2) : EmptyCallback() {

    override fun onResult(o: Any?) {
        val result = o as StateChangeHandler.ResultPayload?
        val company = result!!.result
        // Both flags are assigned before applyCompany runs. The same company is then stored as
        // menuFilter and in companyStore.
        presenter.emailEnhancementEnabled = company.isEmailEnhancementEnabled
        presenter.pstnFallbackEnabled = company.isPstnFallbackEnabled
        MenuPresenter2.applyCompany(presenter, company)

        // handle companyStore
        presenter.menuFilter = company
        presenter.companyStore.setCompany(company)
    }
}
