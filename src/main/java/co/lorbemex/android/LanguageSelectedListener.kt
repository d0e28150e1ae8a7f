/*
 * Passes each text event's text to the owner's view as the new language.
 */
package co.lorbemex.android


internal class LanguageSelectedListener(private val owner: ChannelMenuPresenter2) :
    Function1<LoadTextAction.TextEvent, Unit> {
    override fun invoke(it: LoadTextAction.TextEvent) {
        owner.view.changeLanguage(it.text)
    }
}
