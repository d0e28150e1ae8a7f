/*
 * Passes each index of a React Native ReadableArray to func and keeps only the non-null results;
 * an empty array gives an empty list.
 */
package app.zenvolio

import com.facebook.react.bridge.ReadableArray

inline fun <T> ReadableArray.mapNotNull(crossinline func: (index: Int) -> T?): List<T> {
    val list = ArrayList<T>()
    for (index in 0 until size()) {
        val item = func(index)
        if (item != null) {
            list.add(item)
        }
    }
    return list
}
