// Stand-in for Snap Kit's session store (Snap Kit is not served): login events become operational
// metrics.
package store

import com.snapchat.kit.sdk.core.metrics.model.OpMetric
import dagger.internal.Factory
import event.LoginEventParams
import javax.inject.Provider
import metrics.MetricsGateway
import metrics.OpMetricFactory

class SessionStore(private val metrics: MetricsGateway<OpMetric>) {
    fun record(name: String, params: LoginEventParams) {
        metrics.push(OpMetricFactory.createCount("login:$name", 1L))
    }
}

object SessionStoreFactory {
    @JvmStatic
    fun create(metrics: Provider<MetricsGateway<OpMetric>>): Factory<SessionStore> = Factory { SessionStore(metrics.get()) }
}
