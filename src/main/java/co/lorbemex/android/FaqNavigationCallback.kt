package co.lorbemex.android

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import co.lorbemex.android.clean.presentation.menu.MenuFragment
import co.lorbemex.android.clean.presentation.webpage.WebPageFragment

/**
 * Applies the loaded company to the menu and opens the FAQ page when it is available and no direct access key is set
 */
class FaqNavigationCallback(val presenter: MenuPresenter2) : UseCase.ResultCallback<StateChangeHandler.ResultPayload> {
    override fun onSuccess(o: StateChangeHandler.ResultPayload) {
        val result = o.result
        presenter.emailAvailable = result.isEmailEnhancementEnabled
        presenter.fallbackEnabled = result.isPstnFallbackEnabled
        // The sensitivity is applied before the company is held as menuFilter.
        MenuPresenter2.applyFallbackSensitivity(presenter, result)
        presenter.menuFilter = result
        // This reads the result assigned just above.
        val faqSetting = presenter.menuFilter?.faqSetting
        // The FAQ opens only when the company offers it and no direct access key is set. Null and
        // empty both count as no key.
        val shouldShowFaq = if (faqSetting == null || !faqSetting.isAvailable) false else presenter.ujetContext.token.isNullOrEmpty()
        if (shouldShowFaq && (presenter.view as MenuFragment).isAttached) {
            val menuFragment: Fragment = presenter.view as MenuFragment
            val fragment: Fragment = WebPageFragment()
            val bundle = Bundle()
            bundle.putBoolean("faq_type", true)
            fragment.arguments = bundle
            val tag = WebPageFragment.tag()
            val fragmentManager: FragmentManager? = menuFragment.fragmentManager
            // A detached fragment or a null fragmentManager skips the transaction, but hasLoaded
            // is still set to true.
            if (menuFragment.isAdded && fragmentManager != null) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, tag)
                    .addToBackStack(menuFragment.tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit()
            }
            presenter.hasLoaded = true
        }
    }

    /**
     * Without company data the menu cannot be built, so it closes.
     */
    override fun onError() {
        (presenter.view as MenuFragment).finish()
    }
}
