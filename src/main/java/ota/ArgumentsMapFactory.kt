package ota

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

// Empty result of setUpdatesUrl, passed to JavaScript as an empty map
object ArgumentsMapFactory {
  /**
   * The argument is ignored, and each call returns a new empty map.
   */
  fun createEmptyMap(input: ArgumentsMapFactory?): ReadableMap = Arguments.createMap()
}
