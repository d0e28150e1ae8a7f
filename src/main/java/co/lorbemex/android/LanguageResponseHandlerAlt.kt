/*
 * Saves the language text from a use-case result as the chat starter's selected language and
 * passes it to the converter; on error, English's language code is saved and passed instead.
 */
package co.lorbemex.android

import java.util.Locale

class LanguageResponseHandlerAlt(
    val owner: ChatStarter,
    val callback: Converter<String?, Void?>
) : UseCase.ResultCallback<LoadTextAction.TextEvent> {
    override fun onSuccess(response: LoadTextAction.TextEvent) {
        val language = response.text
        owner.selectedLanguage = language
        callback.convert(language)
    }

    override fun onError() {
        owner.selectedLanguage = Locale.ENGLISH.language
        callback.convert(owner.selectedLanguage)
    }
}
