package consent

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap

/**
 * Stateless result marker, so one instance serves every resolved call.
 */
object ResultMapper {

    // The result carries no values, so an empty map is returned
    fun ResultMapper.toReadableMap(): ReadableMap {
        return Arguments.createMap()
    }
}
