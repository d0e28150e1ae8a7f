/*
 * Action that clears the owner view's input, then calls checkRating.
 */
package co.lorbemex.android

internal class ResetAction constructor(private val owner: CallCreatePresenter) : () -> Unit {
    override fun invoke() {
        owner.view.clearInput()
        owner.checkRating()
    }
}
