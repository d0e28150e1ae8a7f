package app.eventhandlers

/**
 * First stage of routing: each filter maps the event in turn.
 */
fun interface EventFilter<E> {
    suspend fun apply(event: E): E
}

/**
 * Second stage of routing: each processor receives the mapped event.
 */
fun interface EventProcessor<E> {
    suspend fun process(event: E)
}
