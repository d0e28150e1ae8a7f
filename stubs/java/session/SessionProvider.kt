// Stand-in for Snap Kit's session provider (Snap Kit is not served).
package session

import auth.ConfigSource
import dagger.internal.Factory
import javax.inject.Provider
import networking.StoreClient
import store.SessionStore

class SessionProvider(val storeClient: StoreClient, val configSource: ConfigSource, val sessionStore: SessionStore)

object SessionProviderFactory {
    @JvmStatic
    fun create(
        storeClient: Provider<StoreClient>,
        configSource: Provider<ConfigSource>,
        sessionStore: Provider<SessionStore>,
    ): Factory<SessionProvider> = Factory { SessionProvider(storeClient.get(), configSource.get(), sessionStore.get()) }
}
