/*
 * A () -> Unit function object whose invoke does nothing.
 */
package co.lorbemex.android

class UnitFunction: () -> Unit {
    override fun invoke() {
    }
}
