package ai

/** This value limited to [minimum]..[maximum]. */
fun Float.clampValue(minimum: Float, maximum: Float): Float = coerceIn(minimum, maximum)

/** Replaces each element with [transform] of it, without a new array. */
inline fun FloatArray.mapInPlace(transform: (Float) -> Float) {
    for (i in indices) {
        this[i] = transform(this[i])
    }
}
