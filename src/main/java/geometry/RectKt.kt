/*
 * Treats a four-element FloatArray as left, top, right and bottom at indices 0 to 3, the same
 * slots that CenterBoxKt uses for center and size. intersect builds a new box from the larger near
 * edges and the smaller far edges, and area multiplies the bounded width and height.
 */
package geometry

import ai.clampValue
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

fun FloatArray.toRectF() = RectF(
    left,
    top,
    right,
    bottom
)

/**
 * intersect of [0,0,1,1] and [2,2,3,3] yields [2,2,1,1], whose width is -1. The lower bound of 0
 * is what keeps the area of such a non-overlap from going negative.
 */
fun FloatArray.area() = rectWidth.clampValue(0f, 1000f) * rectHeight.clampValue(0f, 1000f)

val FloatArray.left get() = this[0]
fun FloatArray.setLeft(left: Float) {
    this[0] = left
}

val FloatArray.top get() = this[1]
fun FloatArray.setTop(top: Float) {
    this[1] = top
}

val FloatArray.right get() = this[2]
fun FloatArray.setRight(right: Float) {
    this[2] = right
}

val FloatArray.bottom get() = this[3]
fun FloatArray.setBottom(bottom: Float) {
    this[3] = bottom
}

val FloatArray.rectWidth get() = right - left
val FloatArray.rectHeight get() = bottom - top

fun fromLTRB(left: Float, top: Float, right: Float, bottom: Float) = FloatArray(4).apply {
    setLeft(left)
    setTop(top)
    setRight(right)
    setBottom(bottom)
}

/**
 * Returns a new array and leaves both inputs untouched. When the boxes do not overlap, right ends
 * up below left or bottom ends up below top.
 */
infix fun FloatArray.intersect(other: FloatArray): FloatArray {
    return fromLTRB(
        max(left, other.left),
        max(top, other.top),
        min(right, other.right),
        min(bottom, other.bottom)
    )
}
