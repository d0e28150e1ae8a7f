/*
 * Stores the loaded text as the dial number, then tells the IVR presenter to inform the call.
 */
package co.lorbemex.android

internal class LanguageResponseCallback(
    private val target: CallRequestPresenter
) : EmptyCallback<LoadTextAction.TextEvent>() {
    override fun onSuccess(response: LoadTextAction.TextEvent) {
        target.dialNumber = response.text
        target.informIvrCall()
    }
}
