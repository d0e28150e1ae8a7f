package co.lorbemex.android

import c6.b_2

internal class LanguageSelectedListener(private val owner: ChannelMenuPresenter2) :
    Function1<b_2, Unit> {
    /**
     * Passes only the selected language code to the presenter's view.
     */
    override fun invoke(it: b_2) {
        owner.view.onLanguageSelected(it.languageCode)
    }
}
