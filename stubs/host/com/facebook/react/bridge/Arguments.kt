// Stand-in for React Native's com.facebook.react.bridge.Arguments on the test class path only.
// The real class builds WritableNativeMap/WritableNativeArray, which load the bridge's .so files
// (they cannot load on this JVM); this one hands out the pure-Java JavaOnlyMap/JavaOnlyArray.
package com.facebook.react.bridge

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()

    @JvmStatic
    fun createArray(): WritableArray = JavaOnlyArray()
}
