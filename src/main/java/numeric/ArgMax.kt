package numeric

/** Index of the largest element (the first one on a tie), or null for an empty array. */
fun FloatArray.argmax(): Int? {
    if (isEmpty()) return null
    var best = 0
    for (i in 1 until size) {
        if (this[i] > this[best]) best = i
    }
    return best
}
