/*
 * A suspending hook that takes an event and returns the event to use in its place.
 */
package decorator

interface Decorator<E> {
    suspend fun decorate(event: E): E
}
