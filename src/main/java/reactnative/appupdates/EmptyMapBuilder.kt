/*
 * Marker for an empty promise result; buildEmptyMap ignores its argument and returns a new, empty
 * React Native map.
 */
package reactnative.appupdates

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object EmptyMapBuilder {
    fun buildEmptyMap(input: EmptyMapBuilder): ReadableMap {
        return Arguments.createMap()
    }
}
