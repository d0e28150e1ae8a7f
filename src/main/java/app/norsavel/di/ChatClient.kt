/*
 * Carries the session's collaborators as public properties, so other code reaches the HTTP client,
 * Gson, state controller or server-event sink through one object. The key-value store and
 * op-metric gateway stay private and are used only by accessToken and refresh().
 */
package app.norsavel.di

import com.google.gson.Gson
import com.snapchat.kit.sdk.core.metrics.model.OpMetric
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent
import com.snapchat.kit.sdk.core.security.SecureSharedPreferences
import controller.StateController
import events.ServerEventFactory
import metrics.MetricsGateway
import metrics.OpMetricFactory
import networking.FirebaseAuthClient
import okhttp3.OkHttpClient

/**
 * Holds the kit's session: the access token kept in the key-value store, and the metrics the
 * session's requests are counted in.
 */
class ChatClient(
    val securePreferences: SecureSharedPreferences,
    private val keyValueStore: SharedPreferencesKeyValueStore,
    val stateController: StateController,
    val httpClient: OkHttpClient,
    val firebaseAuthClient: FirebaseAuthClient,
    val gson: Gson,
    val serverEvents: MetricsGateway<ServerEvent>,
    val serverEventFactory: ServerEventFactory,
    private val opMetrics: MetricsGateway<OpMetric>,
) {
    /**
     * The token is read from the store on every access and never cached, so a token written later
     * is seen on the next read. It is null while no "access_token" entry exists.
     */
    val accessToken: String?
        get() = keyValueStore.getString(ACCESS_TOKEN_KEY, null)

    /**
     * Counts one token refresh on the op-metric gateway under the name "token_refresh".
     */
    fun refresh() {
        opMetrics.push(OpMetricFactory.createCount("token_refresh", 1L))
    }

    private companion object {
        const val ACCESS_TOKEN_KEY = "access_token"
    }
}
