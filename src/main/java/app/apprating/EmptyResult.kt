/*
 * A no-data result that converts to an empty bridge map.
 */
package app.apprating

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

object EmptyResult {
    fun toReadableMap(input: EmptyResult): ReadableMap =
        Arguments.createMap()
}
