// Test-classpath stand-in for Yoga's JNI layer (libyoga.so cannot load on this JVM): it hands out
// node and config handles so React Native shadow nodes can be created, marked dirty and given a
// measure function. It computes no layout; only the calls node creation makes are here.
package com.facebook.yoga

object YogaNative {
    private var lastHandle = 0L

    @JvmStatic @Synchronized fun jni_YGConfigNewJNI(): Long = ++lastHandle
    @JvmStatic fun jni_YGConfigFreeJNI(config: Long) {}
    @JvmStatic fun jni_YGConfigSetPointScaleFactorJNI(config: Long, factor: Float) {}
    @JvmStatic fun jni_YGConfigSetUseLegacyStretchBehaviourJNI(config: Long, legacy: Boolean) {}
    @JvmStatic @Synchronized fun jni_YGNodeNewWithConfigJNI(config: Long): Long = ++lastHandle
    @JvmStatic fun jni_YGNodeFreeJNI(node: Long) {}
    @JvmStatic fun jni_YGNodeSetHasMeasureFuncJNI(node: Long, hasMeasureFunc: Boolean) {}
    @JvmStatic fun jni_YGNodeMarkDirtyJNI(node: Long) {}
}
