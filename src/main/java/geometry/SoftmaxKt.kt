/*
 * Replaces each value in place with its exponential divided by the sum of all exponentials.
 */
package geometry

import ai.mapInPlace
import kotlin.math.exp

fun FloatArray.softmax() {
    val sumOfExp = fold(0f) { sum, value -> sum + exp(value) }
    mapInPlace { exp(it) / sumOfExp }
}
