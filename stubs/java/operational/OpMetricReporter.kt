// Stand-in for Snap Kit's operational metrics reporter (Snap Kit is not served).
package operational

import android.content.SharedPreferences
import com.snapchat.kit.sdk.core.metrics.MetricsClient
import dagger.internal.Factory
import identity.IdentityClient
import javax.inject.Provider

class OpMetricReporter(val preferences: SharedPreferences, val metricsClient: MetricsClient, val identityClient: IdentityClient)

object OpMetricReporter_Factory {
    @JvmStatic
    fun create(
        preferences: Provider<SharedPreferences>,
        metricsClient: Provider<MetricsClient>,
        identityClient: Provider<IdentityClient>,
    ): Factory<OpMetricReporter> = Factory { OpMetricReporter(preferences.get(), metricsClient.get(), identityClient.get()) }
}
