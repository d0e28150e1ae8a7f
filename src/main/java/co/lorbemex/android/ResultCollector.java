/*
 * Callers add each result and increase successCount or failureCount, then call dispatchIfComplete.
 * That method fires a callback only once the counts reach expectedCount.
 */
package co.lorbemex.android;

import co.lorbemex.android.common.TaskCallback;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * ResultCollector calls onTaskSuccess once all expected results succeeded.<br/>
 * Once all have completed and at least one failed, onTaskFailure is called.
 */
public abstract class ResultCollector<T> implements TaskCallback<T[]> {

    public final Class<T> elementType = (Class<T>) Call2.class;
    public final int expectedCount;

    public final ArrayList<T> results;

    public int successCount;
    public int failureCount;

    public ResultCollector(int expectedCount) {
        this.expectedCount = expectedCount;
        results = new ArrayList<>(expectedCount);
    }

    public static <T> void dispatchIfComplete(ResultCollector<T> collector) {
        // With expectedCount 3, three successes report the results, two successes and one failure
        // report failure, and fewer than three outcomes do nothing. An expectedCount of 0 reports
        // success at once with an empty array.
        if (collector.successCount == collector.expectedCount) {
            // Builds an array of elementType sized expectedCount so that toArray fills it in
            // place.
            T[] result = (T[]) Array.newInstance(collector.elementType, collector.expectedCount);
            collector.onTaskSuccess(collector.results.toArray(result));
        } else if (collector.successCount + collector.failureCount == collector.expectedCount) {
            collector.onTaskFailure();
        }
    }
}
