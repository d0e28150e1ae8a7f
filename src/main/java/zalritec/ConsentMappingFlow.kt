/*
 * Turns each consent state emitted by source into the current marketing-consent flag from manager.
 * The emitted ConsentState2 value is ignored, so the flow only signals when to re-read the
 * manager.
 */
package zalritec

import consent.ConsentState2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConsentMappingFlow(private val source: Flow<ConsentState2>, private val manager: GdprCompliantButtonManager) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ConsentCollector(collector, manager))
    }

    private class ConsentCollector(private val downstream: FlowCollector<Boolean>, private val manager: GdprCompliantButtonManager) : FlowCollector<ConsentState2> {
        override suspend fun emit(value: ConsentState2) {
            downstream.emit(manager.hasMarketingConsent())
        }
    }
}
