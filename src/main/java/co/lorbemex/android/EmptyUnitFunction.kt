/*
 * A shared no-op callback for places that need a () -> Unit.
 */
package co.lorbemex.android

object EmptyUnitFunction : () -> Unit {
    override fun invoke() {
    }
}
