package react.promise

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

sealed class ReadableValue {
    /**
     * Delegation lets each wrapper be passed wherever the bridge interface is expected.
     */
    data class RNArray(val readableArray: ReadableArray): ReadableArray by readableArray,
        ReadableValue()
    data class RNMap(val readableMap: ReadableMap): ReadableMap by readableMap,
        ReadableValue()

    companion object {
        /**
         * Only maps get a factory here; arrays are wrapped directly.
         */
        fun toReadableValue(readable: ReadableMap): ReadableValue = RNMap(readable)
    }
}
