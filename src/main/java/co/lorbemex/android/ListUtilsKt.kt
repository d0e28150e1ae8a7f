/*
 * Appends item only when b is true and item is non-null, then returns the same list for chaining.
 */
package co.lorbemex.android

fun <E> ArrayList<E>.addIfTrue(b: Boolean?, item: E?): ArrayList<E> {
    if (b == true && item != null) {
        this.add(item)
    }

    return this
}
