/*
 * Extension helpers that classify log requests and return modified copies, never mutating the
 * original.
 */
package app.logging

/**
 * ExceptionLog always counts as an error, StandardLog only at Error level, ScreenView never.
 */
val LogRequest.isError: Boolean
    get() = when (this) {
        is ExceptionLog -> true
        is StandardLog -> logLevel == LogLevel2.Error
        else -> false
    }

// Returns a copy that also logs to the given destination, without duplicates.
fun LogRequest.addDestination(logDestination: LogDestination): LogRequest {
    // For example, logTo [DATADOG] plus DATADOG gives [DATADOG].
    val newDestinations = (logTo + logDestination).distinct()
    return when (val request = this) {
        is StandardLog -> request.copy(logTo = newDestinations)
        is ExceptionLog -> request.copy(logTo = newDestinations)
        is ScreenView -> request.copy(logTo = newDestinations)
    }
}

/**
 * Returns a copy with the pairs merged in, where a pair overrides an existing key of the same
 * name.
 */
fun LogRequest.addProperties(vararg pairs: Pair<String, Any>): LogRequest {
    // ScreenView has no properties, so it is returned unchanged.
    return when (val request = this) {
        is StandardLog -> request.copy(properties = request.properties + pairs.toList())
        is ExceptionLog -> request.copy(properties = request.properties + pairs.toList())
        is ScreenView -> request
    }
}
