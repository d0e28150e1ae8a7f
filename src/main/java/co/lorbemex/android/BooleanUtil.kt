/*
 * A null-tolerant AND: null counts as false, so bothTrue holds only when both arguments are true.
 */
package co.lorbemex.android

object BooleanUtil {
    fun bothTrue(b1: Boolean?, b2: Boolean?): Boolean {
        return b1 == true && b2 == true
    }
}
