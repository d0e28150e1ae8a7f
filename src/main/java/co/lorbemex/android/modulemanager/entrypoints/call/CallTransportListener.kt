/*
 * Callback through which a call transport reports each change of its CallTransportState.
 */
package co.lorbemex.android.modulemanager.entrypoints.call

interface CallTransportListener {

    fun onTransportStateChanged(state: CallTransportState)
}
