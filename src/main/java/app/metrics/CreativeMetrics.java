/*
 * Records count and timer metrics for creative events by pushing OpMetric objects onto a
 * MetricsGateway.
 */
package app.metrics;

import androidx.annotation.NonNull;

import com.snapchat.kit.sdk.core.metrics.model.OpMetric;

import metrics.MetricsGateway;
import metrics.OpMetricFactory;

public final class CreativeMetrics {
  public static final String VERSION_TAG = "1.13.1".replace('.', '_');

  public final MetricsGateway<OpMetric> metricQueue;

  public CreativeMetrics(MetricsGateway<OpMetric> metricQueue) {
    this.metricQueue = metricQueue;
  }

  public static String prefixKey(@NonNull String key) {
    // Dots in VERSION_TAG are already replaced, so prefixKey("share") yields
    // "1_13_1:creative:share".
    return String.format("%s:creative:%s", VERSION_TAG, key);
  }

  /**
   * Both push methods lock the instance, so pushes from different threads are serialized per
   * CreativeMetrics.
   */
  public final synchronized void countEvent(@NonNull String key) {
    this.metricQueue.push(OpMetricFactory.createCount(prefixKey(key), 1L));
  }

  public final synchronized void timeEvent(@NonNull String key, long value) {
    this.metricQueue.push(OpMetricFactory.createTimer(prefixKey(key), value));
  }
}
