// Stand-in for Datadog's Android SDK v1 RUM registry (com.datadog.android.rum.GlobalRum), which
// no registry serves. Only the members the app calls.
package com.datadog.android.rum

object GlobalRum {
    /** Attributes added to every RUM event; read by name through reflection by the app. */
    private val globalAttributes: MutableMap<String, Any?> = java.util.Collections.synchronizedMap(LinkedHashMap())

    @Volatile
    private var monitor: RumMonitor? = null

    @JvmStatic
    fun isRegistered(): Boolean = monitor != null

    @JvmStatic
    fun registerIfAbsent(monitor: RumMonitor): Boolean = synchronized(this) {
        if (this.monitor != null) return false
        this.monitor = monitor
        true
    }

    /** Throws while no monitor is registered. */
    @JvmStatic
    fun get(): RumMonitor = checkNotNull(monitor) { "No RumMonitor registered" }

    @JvmStatic
    fun addAttribute(key: String, value: Any?) {
        globalAttributes[key] = value
    }

    @JvmStatic
    fun removeAttribute(key: String) {
        globalAttributes.remove(key)
    }

    internal fun attributes(): Map<String, Any?> = synchronized(globalAttributes) { globalAttributes.toMap() }
}
