/*
 * Holds four values as a serializable data class, printed as (first, second, third, fourth).
 */
package co.lorbemex.android

import java.io.Serializable

data class Quadruple<out A, B, C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D
) : Serializable {
    override fun toString(): String = "($first, $second, $third, $fourth)"
}
