/*
 * Marker for calls with nothing to return; createEmptyMap ignores its argument and always yields a
 * new, empty React Native map.
 */
package app.nativebridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object NoOpResult {
    fun createEmptyMap(input: NoOpResult): ReadableMap {
        val map = Arguments.createMap()
        return map
    }
}
