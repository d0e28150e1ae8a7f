/*
 * Hands the ResultCollector's outcome straight to the wrapped TaskCallback: failure as failure,
 * and success with the array of canceled calls; expectedCount goes to the collector.
 */
package co.lorbemex.android

import co.lorbemex.android.common.TaskCallback

class CanceledCallsCallback internal constructor(
        private val callback: TaskCallback<Array<Call2>>,
        expectedCount: Int) : ResultCollector<Call2>(expectedCount) {

    override fun onTaskFailure() {
        callback.onTaskFailure()
    }

    override fun onTaskSuccess(canceledCalls: Array<Call2>) {
        callback.onTaskSuccess(canceledCalls)
    }
}
