package datadog

/**
 * Build details that the tracking setup writes to the RUM global attributes.
 */
data class DatadogConfig(private val version: String) {
    fun fullVersion(): String = version
}
