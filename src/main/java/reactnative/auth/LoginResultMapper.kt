/*
 * Maps the login result to a new, empty React Native map.
 */
package reactnative.auth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object LoginResultMapper {
    fun toReadableMap(input: LoginResultMapper): ReadableMap = Arguments.createMap()
}
