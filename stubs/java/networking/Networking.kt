// Stand-in for Snap Kit's networking (Snap Kit is not served): the interceptors, the client that
// creates the kit's web APIs, and the clients derived from the chat client. Requests pass through
// unchanged; a created API has no calls.
package networking

import app.norsavel.di.ChatClient
import com.google.gson.Gson
import com.snapchat.kit.sdk.core.networking.FirebaseExtensionClient
import com.snapchat.kit.sdk.core.security.Fingerprint
import controller.StateController
import dagger.internal.Factory
import java.lang.reflect.Proxy
import javax.inject.Provider
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

open class PassThroughInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

// The interceptors hold the chat client's provider and ask it per request: the chat client itself
// is built over the network client they are part of.
class AuthInterceptor(
    val chatClient: Provider<ChatClient>,
    val stateController: StateController,
    val appId: String,
    val fingerprint: Fingerprint,
    val gson: Gson,
) : PassThroughInterceptor()

class TokenInterceptor(val chatClient: Provider<ChatClient>, val stateController: StateController, val appId: String, val gson: Gson) :
    PassThroughInterceptor()

class FingerprintInterceptor(val appId: String, val fingerprint: Fingerprint) : PassThroughInterceptor()

class NetworkClient(
    cache: Cache,
    val gson: Gson,
    authInterceptor: AuthInterceptor,
    tokenInterceptor: TokenInterceptor,
    fingerprintInterceptor: FingerprintInterceptor,
) {
    val client: OkHttpClient = OkHttpClient.Builder()
        .cache(cache)
        .addInterceptor(authInterceptor)
        .addInterceptor(tokenInterceptor)
        .addInterceptor(fingerprintInterceptor)
        .build()

    fun <T> createApi(api: Class<T>): T = proxy(api)

    fun <T> createCanvasApi(api: Class<T>): T = proxy(api)

    /**
     * Every method of the returned object throws, toString, equals and hashCode included, because
     * a java.lang.reflect.Proxy sends those three through the same handler. Logging a created API
     * or putting it in a hash set therefore fails here, unlike with an ordinary object.
     */
    private fun <T> proxy(api: Class<T>): T =
        api.cast(Proxy.newProxyInstance(api.classLoader, arrayOf(api)) { _, method, _ ->
            throw UnsupportedOperationException("${api.simpleName}.${method.name} is not available")
        })
}

class FirebaseAuthClient(val firebaseExtensionClient: FirebaseExtensionClient, val gson: Gson)

class StoreClient(val chatClient: ChatClient)

class ProfileClient(val chatClient: ChatClient) {
    fun refresh() {
        chatClient.refresh()
    }
}

object AuthInterceptor_Factory {
    @JvmStatic
    fun create(
        chatClient: Provider<ChatClient>,
        stateController: Provider<StateController>,
        appId: Provider<String>,
        fingerprint: Provider<Fingerprint>,
        gson: Provider<Gson>,
    ): Factory<AuthInterceptor> =
        Factory { AuthInterceptor(chatClient, stateController.get(), appId.get(), fingerprint.get(), gson.get()) }
}

object TokenInterceptor_Factory {
    @JvmStatic
    fun create(
        chatClient: Provider<ChatClient>,
        stateController: Provider<StateController>,
        appId: Provider<String>,
        gson: Provider<Gson>,
    ): Factory<TokenInterceptor> = Factory { TokenInterceptor(chatClient, stateController.get(), appId.get(), gson.get()) }
}

object FingerprintInterceptor_Factory {
    @JvmStatic
    fun create(appId: Provider<String>, fingerprint: Provider<Fingerprint>): Factory<FingerprintInterceptor> =
        Factory { FingerprintInterceptor(appId.get(), fingerprint.get()) }
}

object NetworkClient_Factory {
    @JvmStatic
    fun create(
        cache: Provider<Cache>,
        gson: Provider<Gson>,
        authInterceptor: Provider<AuthInterceptor>,
        tokenInterceptor: Provider<TokenInterceptor>,
        fingerprintInterceptor: Provider<FingerprintInterceptor>,
    ): Factory<NetworkClient> = Factory {
        NetworkClient(cache.get(), gson.get(), authInterceptor.get(), tokenInterceptor.get(), fingerprintInterceptor.get())
    }
}

object FirebaseAuthClient_Factory {
    @JvmStatic
    fun create(firebaseExtensionClient: Provider<FirebaseExtensionClient>, gson: Provider<Gson>): Factory<FirebaseAuthClient> =
        Factory { FirebaseAuthClient(firebaseExtensionClient.get(), gson.get()) }
}
