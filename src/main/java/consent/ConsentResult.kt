/*
 * Turns a ResultMapper into a React Native ReadableMap through ResultMapper's own toReadableMap
 * extension.
 */
package consent

import com.facebook.react.bridge.ReadableMap

object ConsentResult {
    fun toReactNativeMap(result: ResultMapper): ReadableMap = with(ResultMapper) { result.toReadableMap() }
}
