package app.settings

import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.soloader.SoLoader

/**
 * Loads the native map buffer library at most once.
 */
object MapBufferSoLoader {
    @Volatile
    private var loaded = false

    @JvmStatic
    fun load() {
        if (loaded) {
            return
        }
        // Set before loading, so later calls return at once even if this load throws.
        loaded = true
        kg.a_2.c(0, "ReadableMapBufferSoLoader.staticInit::load:mapbufferjni")
        // Start and end markers bracket the library load.
        ReactMarker.logMarker(ReactMarkerConstants.LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_START)
        SoLoader.r("mapbufferjni")
        ReactMarker.logMarker(ReactMarkerConstants.LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_END)
        kg.a_2.g(0)
    }
}
