// Stand-in for Snap Kit's server event pipeline (Snap Kit is not served): the kit configuration,
// event sequence numbers, and the client that numbers server events and hands them to their sink.
package events

import android.content.SharedPreferences
import auth.ConfigSource
import com.snapchat.kit.sdk.core.metrics.MetricsClient
import com.snapchat.kit.sdk.core.metrics.model.KitPluginType
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent
import dagger.internal.Factory
import identity.IdentityClient
import javax.inject.Provider
import metrics.MetricsGateway
import metrics.MetricsSink

class Configuration(override val clientId: String, val kitPluginType: KitPluginType, val isDebug: Boolean) : ConfigSource

object Configuration_Factory {
    @JvmStatic
    fun create(
        clientId: Provider<String>,
        kitPluginType: Provider<KitPluginType>,
        isDebug: Provider<Boolean>,
    ): Factory<Configuration> = Factory { newInstance(clientId.get(), kitPluginType.get(), isDebug.get()) }

    @JvmStatic
    fun newInstance(clientId: String, kitPluginType: KitPluginType, isDebug: Boolean) =
        Configuration(clientId, kitPluginType, isDebug)
}

class SequenceNumberStore(private val preferences: SharedPreferences) {
    @Synchronized
    fun next(): Long = (preferences.getLong(KEY, 0L) + 1).also { preferences.edit().putLong(KEY, it).apply() }

    private companion object {
        const val KEY = "server_event_sequence_number"
    }
}

class ServerEventClient(private val sequenceNumbers: SequenceNumberStore, private val sink: MetricsSink<ServerEvent>) :
    MetricsGateway<ServerEvent> {
    override fun push(metric: ServerEvent) {
        sink.add(sequenceNumbers.next(), metric)
    }
}

object ServerEventClient_Factory {
    @JvmStatic
    fun create(
        sequenceNumbers: Provider<SequenceNumberStore>,
        sink: Provider<MetricsSink<ServerEvent>>,
    ): Factory<ServerEventClient> = Factory { ServerEventClient(sequenceNumbers.get(), sink.get()) }
}

class ServerEventFactory(val configuration: Configuration)

object ServerEventFactory_Factory {
    @JvmStatic
    fun create(configuration: Provider<Configuration>): Factory<ServerEventFactory> =
        Factory { ServerEventFactory(configuration.get()) }
}

class SkateReporter(
    val preferences: SharedPreferences,
    val sequenceNumbers: SequenceNumberStore,
    val metricsClient: MetricsClient,
    val identityClient: IdentityClient,
)

object SkateReporter_Factory {
    @JvmStatic
    fun create(
        preferences: Provider<SharedPreferences>,
        sequenceNumbers: Provider<SequenceNumberStore>,
        metricsClient: Provider<MetricsClient>,
        identityClient: Provider<IdentityClient>,
    ): Factory<SkateReporter> =
        Factory { SkateReporter(preferences.get(), sequenceNumbers.get(), metricsClient.get(), identityClient.get()) }
}
