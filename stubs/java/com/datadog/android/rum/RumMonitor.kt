// Stand-in for Datadog's Android SDK v1 RUM monitor and its enums, which no registry serves.
// Only the members the app calls. Events are kept in memory with the global attributes of the
// moment they were added.
package com.datadog.android.rum

import java.util.concurrent.CopyOnWriteArrayList

enum class RumErrorSource {
    SOURCE
}

enum class RumActionType {
    CUSTOM
}

open class RumMonitor {
    data class Event(val kind: String, val name: String, val throwable: Throwable?, val attributes: Map<String, Any?>)

    val events: MutableList<Event> = CopyOnWriteArrayList()

    fun addError(message: String, source: RumErrorSource, throwable: Throwable?, attributes: Map<String, Any?>) {
        events.add(Event("error:${source.name.lowercase()}", message, throwable, GlobalRum.attributes() + attributes))
    }

    fun addUserAction(type: RumActionType, name: String, attributes: Map<String, Any?>) {
        events.add(Event("action:${type.name.lowercase()}", name, null, GlobalRum.attributes() + attributes))
    }
}
