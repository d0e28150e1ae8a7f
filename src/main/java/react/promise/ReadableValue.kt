/*
 * Sealed wrapper that lets a mapper return either a ReadableArray or a ReadableMap; each subclass
 * delegates the bridge interface to its wrapped value.
 */
package react.promise

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

sealed class ReadableValue {
    data class ArrayValue(val readableArray: ReadableArray): ReadableArray by readableArray,
        ReadableValue()
    data class MapValue(val readableMap: ReadableMap): ReadableMap by readableMap,
        ReadableValue()

    companion object {
        fun fromReadableMap(readable: ReadableMap): ReadableValue = MapValue(readable)
    }
}
