// Stand-in for Snap Kit's usage ("skate") reporting (Snap Kit is not served): a sampler decides
// once per install whether this app reports, and the init reporter sends the kit's start event
// to the usage sink.
package skate

import android.content.SharedPreferences
import com.snapchat.kit.sdk.core.config.g_2
import com.snapchat.kit.sdk.core.metrics.model.KitPluginType
import com.snapchat.kit.sdk.core.metrics.model.NorsaVelInitType
import com.snapchat.kit.sdk.core.metrics.model.SkateEvent
import com.snapchat.kit.sdk.core.metrics.skate.SkateClient
import dagger.internal.Factory
import events.SequenceNumberStore
import identity.IdentityClient
import java.util.Random
import javax.inject.Provider
import metrics.MetricsGateway

class SkateSampler(private val preferences: SharedPreferences, private val random: Random) {
    fun shouldSample(): Boolean {
        if (!preferences.contains(KEY)) preferences.edit().putFloat(KEY, random.nextFloat()).apply()
        return preferences.getFloat(KEY, 1f) < SAMPLE_RATE
    }

    private companion object {
        const val KEY = "skate_sample_value"
        const val SAMPLE_RATE = 0.1f
    }
}

class SkateMetricsReporter(
    val config: g_2,
    val preferences: SharedPreferences,
    val sequenceNumbers: SequenceNumberStore,
    val skateClient: SkateClient,
    val identityClient: IdentityClient,
)

class SnapKitInitReporter(
    private val sampler: SkateSampler,
    private val sink: MetricsGateway<SkateEvent>,
    private val initType: NorsaVelInitType,
    private val kitPluginType: KitPluginType,
) {
    fun reportInit() {
        if (sampler.shouldSample()) sink.push(SkateEvent(initType, kitPluginType))
    }
}

object SkateSampler_Factory {
    @JvmStatic
    fun create(preferences: Provider<SharedPreferences>, random: Provider<Random>): Factory<SkateSampler> =
        Factory { SkateSampler(preferences.get(), random.get()) }
}

object SkateMetricsReporter_Factory {
    @JvmStatic
    fun create(
        config: Provider<g_2>,
        preferences: Provider<SharedPreferences>,
        sequenceNumbers: Provider<SequenceNumberStore>,
        skateClient: Provider<SkateClient>,
        identityClient: Provider<IdentityClient>,
    ): Factory<SkateMetricsReporter> = Factory {
        SkateMetricsReporter(config.get(), preferences.get(), sequenceNumbers.get(), skateClient.get(), identityClient.get())
    }
}
