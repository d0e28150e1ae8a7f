/*
 * Adds an element to the list in place, skips null, and returns that same list.
 */
package co.lorbemex.android.ui.extensions

fun <E : Any> MutableList<E>.addNotNull(element: E?): MutableList<E> =
        apply { element?.let { add(it) } }
