/*
 * Stores the language text from a use-case result on the call service and passes it to the
 * converter. On error it stores and passes English's language code instead. The owner must be
 * non-null, because both paths dereference it with !!.
 */
package co.lorbemex.android

import java.util.Locale

class LanguageResponseHandler(
    val owner: CallService?,
    val callback: Converter<String?, Void?>
) : UseCase.UseCaseCallback<LoadTextAction.TextEvent> {
    override fun onSuccess(response: LoadTextAction.TextEvent) {
        val language = response.text
        owner!!.cachedLanguage = language
        callback.convert(language)
    }

    override fun onError() {
        owner!!.cachedLanguage = Locale.ENGLISH.language
        callback.convert(owner.cachedLanguage)
    }

}
