/*
 * Loads the native mapbufferjni library through SoLoader, wrapping the load in a Systrace section
 * and start and end ReactMarker markers.
 */
package app.settings

import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants
import com.facebook.soloader.SoLoader
import com.facebook.systrace.Systrace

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
        // Setting the flag before the load means later calls return at once even if this load
        // throws.
        loaded = true
        Systrace.beginSection(Systrace.TRACE_TAG_REACT_JAVA_BRIDGE, "ReadableMapBufferSoLoader.staticInit::load:mapbufferjni")
        ReactMarker.logMarker(ReactMarkerConstants.LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_START)
        SoLoader.loadLibrary("mapbufferjni")
        ReactMarker.logMarker(ReactMarkerConstants.LOAD_REACT_NATIVE_MAPBUFFER_SO_FILE_END)
        Systrace.endSection(Systrace.TRACE_TAG_REACT_JAVA_BRIDGE)
    }
}
