package analytics

/**
 * An event for the tracking destinations. The name identifies it; properties travel as its
 * attributes.
 */
interface AnalyticsEvent {
    val name: String
    val properties: Map<String, Any?>
        get() = emptyMap()
}
