// Stand-in for Datadog's Android SDK v1 logger (com.datadog.android.log.Logger), which no
// registry serves. Only the members the app calls. Entries meant for Datadog go to Datadog.logs;
// Logcat gets them when enabled.
package com.datadog.android.log

import android.util.Log
import com.datadog.android.Datadog

class Logger private constructor(
    private val serviceName: String,
    private val loggerName: String,
    private val logcatEnabled: Boolean,
    private val datadogEnabled: Boolean,
    private val networkInfoEnabled: Boolean,
) {
    data class Entry(
        val priority: Int,
        val message: String,
        val throwable: Throwable?,
        val service: String,
        val loggerName: String,
        val attributes: Map<String, Any?>,
    )

    private val attributes = LinkedHashMap<String, Any?>()

    class Builder {
        private var serviceName = ""
        private var loggerName = ""
        private var logcatEnabled = false
        private var datadogEnabled = true
        /**
         * Network info is stored but never added to entries here, while Datadog's logger attaches
         * network details when it is enabled.
         */
        private var networkInfoEnabled = false

        fun setNetworkInfoEnabled(enabled: Boolean) = apply { networkInfoEnabled = enabled }
        fun setLogcatLogsEnabled(enabled: Boolean) = apply { logcatEnabled = enabled }
        fun setDatadogLogsEnabled(enabled: Boolean) = apply { datadogEnabled = enabled }
        fun setServiceName(name: String) = apply { serviceName = name }
        fun setLoggerName(name: String) = apply { loggerName = name }

        fun build() = Logger(serviceName, loggerName, logcatEnabled, datadogEnabled, networkInfoEnabled)
    }

    fun addAttribute(key: String, value: String?) {
        attributes[key] = value
    }

    fun addAttribute(key: String, value: Int) {
        attributes[key] = value
    }

    fun i(message: String, throwable: Throwable? = null, attributes: Map<String, Any?> = emptyMap()) =
        log(Log.INFO, message, throwable, attributes)

    fun e(message: String, throwable: Throwable? = null, attributes: Map<String, Any?> = emptyMap()) =
        log(Log.ERROR, message, throwable, attributes)

    fun log(priority: Int, message: String, throwable: Throwable? = null, attributes: Map<String, Any?> = emptyMap()) {
        if (logcatEnabled) Log.println(priority, loggerName, message)
        // Entries are kept even before Datadog.initialize, whereas Datadog's SDK drops logs from
        // loggers built before initialization.
        if (!datadogEnabled) return
        val all = LinkedHashMap<String, Any?>(this.attributes)
        all.putAll(attributes)
        Datadog.logs.add(Entry(priority, message, throwable, serviceName, loggerName, all))
    }
}
