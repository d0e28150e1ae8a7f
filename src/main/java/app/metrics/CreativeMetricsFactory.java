/*
 * Dagger-style factory that builds a new CreativeMetrics from the gateway its Provider yields on
 * every get call; create exposes it as a Factory<CreativeMetrics>.
 */
package app.metrics;

import com.snapchat.kit.sdk.core.metrics.model.OpMetric;

import dagger.internal.Factory;
import metrics.MetricsGateway;

import javax.inject.Provider;

public final class CreativeMetricsFactory implements Factory {
  public final Provider<MetricsGateway<OpMetric>> queueProvider;

  public CreativeMetricsFactory(Provider<MetricsGateway<OpMetric>> queueProvider) {
    this.queueProvider = queueProvider;
  }

  public static Factory<CreativeMetrics> create(Provider<MetricsGateway<OpMetric>> queueProvider) {
       return new CreativeMetricsFactory(queueProvider);
    }

    @Override
    public final Object get() {
        return new CreativeMetrics(this.queueProvider.get());
    }
}
