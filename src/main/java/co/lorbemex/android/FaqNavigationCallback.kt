package co.lorbemex.android

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.clean.presentation.webpage.WebPageFragment

/**
 * Applies the loaded company to the menu and opens the FAQ page when it is available and no phone number is set
 */
class FaqNavigationCallback(val presenter: MenuPresenter) : UseCaseHandler.ResultCallback<GetCompany.ResultPayload> {
    override fun onSuccess(o: GetCompany.ResultPayload) {
        val result = o.company
        presenter.emailEnhancementEnabled = result.isEmailEnhancementEnabled
        presenter.pstnFallbackEnabled = result.isPstnFallbackEnabled
        // applyCompany runs before presenter.company is assigned.
        MenuPresenter.applyCompany(presenter, result)
        presenter.company = result
        presenter.header.company = result
        // This reads the result assigned just above.
        val faqSetting = presenter.company?.faqSetting
        // The FAQ opens only when the company offers it and the SDK has no phone number. Null and
        // empty both count as no number.
        val shouldShowFaq = if (faqSetting == null || !faqSetting.isAvailable) false else presenter.sdkContext.phoneNumber.isNullOrEmpty()
        if (shouldShowFaq && (presenter.view as MenuFragment).isAttached) {
            val menuFragment: Fragment = presenter.view as MenuFragment
            val fragment: Fragment = WebPageFragment()
            val bundle = Bundle()
            bundle.putBoolean("faq_type", true)
            fragment.arguments = bundle
            val tag = WebPageFragment.fragmentTag()
            val fragmentManager: FragmentManager? = menuFragment.fragmentManager
            // A detached fragment or a null fragmentManager skips the transaction, but faqOpened
            // is still set to true.
            if (menuFragment.isAdded && fragmentManager != null) {
                fragmentManager.q().c(R.id.fragment_container, fragment, tag).h(menuFragment.tag).y(4097).k()
            }
            presenter.faqOpened = true
        }
    }

    /**
     * Without company data the menu cannot be built, so it closes.
     */
    override fun onError() {
        (presenter.view as MenuFragment).finish()
    }
}
