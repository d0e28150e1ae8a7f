// Stand-in for Snap Kit's metrics queues (Snap Kit is not served): a gateway takes metrics, a sink
// keeps them in order until the scheduled upload takes them; the factories the kit's component
// calls.
package metrics

import android.content.Context
import android.content.SharedPreferences
import com.snapchat.kit.sdk.core.config.ConfigClient
import com.snapchat.kit.sdk.core.metrics.MetricsClient
import com.snapchat.kit.sdk.core.metrics.model.OpMetric
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent
import com.snapchat.kit.sdk.core.metrics.model.SkateEvent
import com.snapchat.kit.sdk.core.metrics.skate.SkateClient
import dagger.internal.Factory
import events.SequenceNumberStore
import events.SkateReporter
import identity.IdentityClient
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import javax.inject.Provider
import networking.NetworkClient
import operational.OpMetricReporter
import skate.SkateMetricsReporter

interface MetricsGateway<T> {
    fun push(metric: T)
}

class MetricsSink<T>(val reporter: Any, val executor: ScheduledExecutorService, val scheduler: AlarmScheduler) :
    MetricsGateway<T> {
    private val pending = java.util.TreeMap<Long, T>()
    private var count = 0L

    @Synchronized
    fun add(sequenceNumber: Long, metric: T) {
        pending[sequenceNumber] = metric
    }

    @Synchronized
    override fun push(metric: T) = add(++count, metric)

    @Synchronized
    fun drain(): List<T> = pending.values.toList().also { pending.clear() }
}

class AlarmScheduler(val context: Context, val executor: ScheduledExecutorService)

class UsageReporter(
    val preferences: SharedPreferences,
    val metricsClient: MetricsClient,
    val identityClient: IdentityClient,
    val appId: String,
)

object OpMetricFactory {
    @JvmStatic
    fun createCount(name: String, count: Long) = OpMetric(name, "COUNT", count)

    @JvmStatic
    fun createTimer(name: String, millis: Long) = OpMetric(name, "TIMER", millis)
}

object AlarmScheduler_Factory {
    @JvmStatic
    fun create(context: Provider<Context>, executor: Provider<ScheduledExecutorService>): Factory<AlarmScheduler> =
        Factory { AlarmScheduler(context.get(), executor.get()) }
}

object ConfigClient_Factory {
    @JvmStatic
    fun create(networkClient: Provider<NetworkClient>): Factory<ConfigClient> = Factory { ConfigClient(networkClient.get()) }
}

object MetricsClient_Factory {
    @JvmStatic
    fun create(networkClient: Provider<NetworkClient>): Factory<MetricsClient> = Factory { MetricsClient(networkClient.get()) }
}

object SkateClient_Factory {
    @JvmStatic
    fun create(networkClient: Provider<NetworkClient>): Factory<SkateClient> = Factory { SkateClient(networkClient.get()) }
}

object SchedulingModule_ScheduledExecutorServiceFactory {
    @JvmStatic
    fun create(): Factory<ScheduledExecutorService> = Factory { Executors.newSingleThreadScheduledExecutor() }
}

object SequenceNumberStore_Factory {
    @JvmStatic
    fun create(preferences: Provider<SharedPreferences>): Factory<SequenceNumberStore> =
        Factory { SequenceNumberStore(preferences.get()) }
}

object OpMetricModule_OpMetricSinkFactory {
    @JvmStatic
    fun create(
        reporter: Provider<OpMetricReporter>,
        executor: Provider<ScheduledExecutorService>,
        scheduler: Provider<AlarmScheduler>,
    ): Factory<MetricsGateway<OpMetric>> = Factory { MetricsSink<OpMetric>(reporter.get(), executor.get(), scheduler.get()) }
}

object ServerEventSinkModule_ServerEventSinkFactory {
    @JvmStatic
    fun create(
        reporter: Provider<SkateReporter>,
        executor: Provider<ScheduledExecutorService>,
        scheduler: Provider<AlarmScheduler>,
    ): Factory<MetricsSink<ServerEvent>> = Factory { MetricsSink<ServerEvent>(reporter.get(), executor.get(), scheduler.get()) }
}

object SkateEventSinkModule_SkateEventSinkFactory {
    @JvmStatic
    fun create(
        reporter: Provider<SkateMetricsReporter>,
        executor: Provider<ScheduledExecutorService>,
        scheduler: Provider<AlarmScheduler>,
    ): Factory<MetricsGateway<SkateEvent>> = Factory { MetricsSink<SkateEvent>(reporter.get(), executor.get(), scheduler.get()) }
}

object UsageReporter_Factory {
    @JvmStatic
    fun create(
        preferences: Provider<SharedPreferences>,
        metricsClient: Provider<MetricsClient>,
        identityClient: Provider<IdentityClient>,
        appId: Provider<String>,
    ): Factory<UsageReporter> = Factory { UsageReporter(preferences.get(), metricsClient.get(), identityClient.get(), appId.get()) }
}
