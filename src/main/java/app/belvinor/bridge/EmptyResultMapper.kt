/*
 * Marker object used as an empty result value, mapped to a new empty ReadableMap.
 */
package app.belvinor.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object EmptyResultMapper {
    fun mapEmpty(input: EmptyResultMapper): ReadableMap = Arguments.createMap()
}
