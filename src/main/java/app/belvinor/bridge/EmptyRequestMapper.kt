/*
 * Marker object used as an empty request value, mapped to a new empty ReadableMap.
 */
package app.belvinor.bridge

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object EmptyRequestMapper {
    fun mapEmpty(input: EmptyRequestMapper): ReadableMap = Arguments.createMap()
}
