/*
 * Builds a serializable request body listing VoIP providers. Each transport factory contributes
 * its transportType, in list order, to the voip_providers array.
 */
package co.lorbemex.android

import co.lorbemex.android.commons.libs.uson.SerializedName
import co.lorbemex.android.modulemanager.entrypoints.call.CallTransportFactory

internal class VoipProvidersRequest(callTransportFactories: List<CallTransportFactory>) {
    @SerializedName("voip_providers")
    private val voipProviders: Array<String>

    init {
        voipProviders = callTransportFactories.map { callTransportFactory ->
            callTransportFactory.transportType
        }.toTypedArray()
    }
}
