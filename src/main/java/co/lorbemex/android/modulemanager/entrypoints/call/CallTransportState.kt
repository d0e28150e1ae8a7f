/*
 * Closed set of call transport states: three stateless singletons, plus Error and Failed, which
 * each carry a FailureReason; being sealed, it lets a when expression be exhaustive without an
 * else branch.
 */
package co.lorbemex.android.modulemanager.entrypoints.call

sealed class CallTransportState {

    object Disconnected : CallTransportState()

    object Connecting : CallTransportState()

    object Connected : CallTransportState()

    data class Error(val failureReason: FailureReason) : CallTransportState()

    data class Failed(val failureReason: FailureReason) : CallTransportState()
}
