/*
 * Feeds one task result into a shared ResultCollector. A success adds the result and increments
 * successCount, a failure increments failureCount, and either way the collector then checks
 * whether to dispatch.
 */
package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

public final class CollectorCallback implements TaskCallback<Object> {

    public final ResultCollector collector;

    public CollectorCallback(ResultCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void onTaskSuccess(Object result) {
        collector.results.add(result);
        collector.successCount++;
        ResultCollector.dispatchIfComplete(collector);
    }

    @Override
    public final void onTaskFailure() {
        collector.failureCount++;
        ResultCollector.dispatchIfComplete(collector);
    }

}
