/*
 * Builds a registration bound to this registry; addListener must still add it.
 */
package app.listener

fun <L, S, F> ListenerRegistry<L, S, F>.register(
    onSuccess: (S) -> Unit,
    onFailure: (F) -> Unit,
): ListenerRegistry.Registration<L, S, F> {
    return ListenerRegistry.Registration(this, onSuccess, onFailure)
}
