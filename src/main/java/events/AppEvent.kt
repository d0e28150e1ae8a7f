package events

import analytics.AnalyticsEvent

enum class Destination {
    DATADOG
}

sealed interface AppEvent {
    fun destinations(): List<Destination>
}

/**
 * An analytics event on its way to the destinations. Decorators add params and destinations;
 * the listeners receive the event's properties and the params as attributes.
 */
data class AppDataEvent(
    val data: AnalyticsEvent,
    val params: Map<String, Any?> = emptyMap(),
    val destinationList: List<Destination> = emptyList(),
) : AppEvent {
    val name: String
        get() = data.name

    val attributes: Map<String, Any?>
        get() = data.properties + params

    override fun destinations(): List<Destination> = destinationList
}

fun AppEvent.addDestination(destination: Destination): AppEvent = when (this) {
    is AppDataEvent -> copy(destinationList = (destinationList + destination).distinct())
}

/**
 * Later pairs replace params with the same key.
 */
fun AppEvent.withParams(vararg pairs: Pair<String, Any?>): AppEvent = when (this) {
    is AppDataEvent -> copy(params = params + pairs)
}

interface EventFilter {
    suspend fun matches(event: AppEvent): Boolean
}

interface EventDecorator {
    suspend fun decorate(event: AppEvent): AppEvent
}
