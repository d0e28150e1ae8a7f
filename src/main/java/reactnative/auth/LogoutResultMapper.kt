/*
 * Maps the logout result to a new, empty React Native map.
 */
package reactnative.auth

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object LogoutResultMapper {
    fun toReadableMap(input: LogoutResultMapper): ReadableMap = Arguments.createMap()
}
