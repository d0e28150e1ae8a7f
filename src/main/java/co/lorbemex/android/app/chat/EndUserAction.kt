/*
 * Ends the fragment's chat as "end_user"; does nothing while its presenter is null.
 */
package co.lorbemex.android.app.chat

internal class EndUserAction(val fragment: ChatFragment) : () -> Unit {

    override fun invoke() {
        fragment.chatPresenter?.endChat("end_user")
    }
}
