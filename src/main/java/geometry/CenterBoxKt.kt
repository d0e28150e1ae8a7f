/*
 * Treats a four-element FloatArray as a box stored as center x, center y, width and height at
 * indices 0 to 3. adjustByPrior and adjustAllByPrior decode offsets against prior boxes in place,
 * and clamp bounds each value. toCorners then rewrites the same array as left/top/right/bottom,
 * using the RectKt accessors that share these indices. The meaning of any given array therefore
 * depends on which of these steps ran on it last.
 */
package geometry

import ai.clampValue
import kotlin.math.exp

val FloatArray.centerX get() = this[0]
fun FloatArray.setCenterX(centerX: Float) {
    this[0] = centerX
}

val FloatArray.centerY get() = this[1]
fun FloatArray.setCenterY(centerY: Float) {
    this[1] = centerY
}

val FloatArray.width get() = this[2]
fun FloatArray.setWidth(width: Float) {
    this[2] = width
}

val FloatArray.height get() = this[3]
fun FloatArray.setHeight(height: Float) {
    this[3] = height
}

fun fromCenter(centerX: Float, centerY: Float, width: Float, height: Float) =
    FloatArray(4).apply {
        setCenterX(centerX)
        setCenterY(centerY)
        setWidth(width)
        setHeight(height)
    }

// Converts a center/size box into a left/top/right/bottom box in place.
fun FloatArray.toCorners() {
    // All four values are copied into locals before any setter runs, because setLeft overwrites
    // index 0 (centerX) and the later right computation still needs the original center.
    val centerX = centerX
    val width = width
    val centerY = centerY
    val height = height
    val left = centerX - (width / 2f)
    val top = centerY - (height / 2f)
    val right = centerX + (width / 2f)
    val bottom = centerY + (height / 2f)
    setLeft(left)
    setTop(top)
    setRight(right)
    setBottom(bottom)
}

/**
 * Decodes this array's offsets in place against a prior box. Example: offsets [0.1, 0, 0.2, 0],
 * prior [0.5, 0.5, 0.2, 0.4], centerVariance 0.1 and sizeVariance 0.2 give centerX 0.1*0.1*0.2+0.5
 * = 0.502, centerY 0.5, width exp(0.04)*0.2 ≈ 0.208 and height 0.4.
 */
fun FloatArray.adjustByPrior(prior: FloatArray, centerVariance: Float, sizeVariance: Float) {
    setCenterX(this.centerX * centerVariance * prior.width + prior.centerX)
    setCenterY(this.centerY * centerVariance * prior.height + prior.centerY)
    setWidth(exp(this.width * sizeVariance) * prior.width)
    setHeight(exp(this.height * sizeVariance) * prior.height)
}

/**
 * Pairs boxes and priors by index, so priors needs at least as many entries as this array; any
 * extra priors are ignored, and a shorter priors array throws ArrayIndexOutOfBoundsException.
 */
fun Array<FloatArray>.adjustAllByPrior(
    priors: Array<FloatArray>,
    centerVariance: Float,
    sizeVariance: Float
) {
    for (i in indices) {
        this[i].adjustByPrior(priors[i], centerVariance, sizeVariance)
    }
}

/**
 * All four fields use the same bounds, so width and height are limited to the same range as the
 * center coordinates.
 */
fun FloatArray.clamp(minimum: Float, maximum: Float) {
    setCenterX(centerX.clampValue(minimum, maximum))
    setCenterY(centerY.clampValue(minimum, maximum))
    setWidth(width.clampValue(minimum, maximum))
    setHeight(height.clampValue(minimum, maximum))
}
