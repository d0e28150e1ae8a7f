/*
 * Wraps each AppModule binding in a Dagger Factory, written as a lambda that SAM conversion turns
 * into the Factory's get(). The module method runs again on every get(), and each dependency
 * arrives as a Provider that is read only at that moment, never when create() runs. Whether a
 * value is shared therefore depends on the module method: the Gson factory, for instance, yields a
 * new Gson per get(). The last two objects are member injectors; they fill fields of an activity
 * that already exists instead of building anything.
 */
package app.norsavel.di

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import com.google.gson.Gson
import com.snapchat.kit.sdk.NorsaVelAppLifecycleObserver
import com.snapchat.kit.sdk.core.config.g_2
import com.snapchat.kit.sdk.core.metrics.model.KitPluginType
import com.snapchat.kit.sdk.core.metrics.model.NorsaVelInitType
import com.snapchat.kit.sdk.core.metrics.model.OpMetric
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent
import com.snapchat.kit.sdk.core.metrics.model.SkateEvent
import com.snapchat.kit.sdk.core.networking.FirebaseExtensionClient
import com.snapchat.kit.sdk.core.security.SecureSharedPreferences
import controller.StateController
import dagger.internal.Factory
import events.ServerEventFactory
import metrics.MetricsGateway
import networking.FirebaseAuthClient
import networking.NetworkClient
import okhttp3.Cache
import okhttp3.OkHttpClient
import skate.SkateSampler
import skate.SnapKitInitReporter
import java.util.Random
import javax.inject.Provider

// The factories DaggerNorsaVelComponent builds its providers from, one per AppModule binding.

object AppModule_ContextFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<Context> = Factory { module.context() }
}

object AppModule_GsonFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<Gson> = Factory { module.gson() }
}

object AppModule_SharedPreferencesFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<SharedPreferences> = Factory { module.sharedPreferences() }
}

object AppModule_SecureSharedPreferencesFactory {
    /**
     * The argument order follows secureSharedPreferences(gson, preferences). The key-value store
     * factory below follows keyValueStore(preferences, gson) instead, so each factory matches its
     * own module method.
     */
    @JvmStatic
    fun create(module: AppModule, gson: Provider<Gson>, preferences: Provider<SharedPreferences>): Factory<SecureSharedPreferences> =
        Factory { module.secureSharedPreferences(gson.get(), preferences.get()) }
}

object AppModule_KeyValueStoreFactory {
    @JvmStatic
    fun create(module: AppModule, preferences: Provider<SharedPreferences>, gson: Provider<Gson>): Factory<SharedPreferencesKeyValueStore> =
        Factory { module.keyValueStore(preferences.get(), gson.get()) }
}

/**
 * Each get() gives a new main-looper Handler, because the module builds one per call.
 */
object AppModule_HandlerFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<Handler> = Factory { module.handler() }
}

object AppModule_KotlinAdapterFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<OkHttpClient> = Factory { module.kotlinAdapter() }
}

/**
 * Each get() builds a new Cache over the same "norsavel" cache directory.
 */
object AppModule_KotlinResponseConverterFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<Cache> = Factory { module.kotlinResponseConverter() }
}

object AppModule_ForAppIdFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<String> = Factory { module.appId() }
}

object AppModule_FirebaseExtensionClientFactory {
    @JvmStatic
    fun create(module: AppModule, networkClient: Provider<NetworkClient>): Factory<FirebaseExtensionClient> =
        Factory { module.firebaseExtensionClient(networkClient.get()) }
}

/**
 * The Boolean is boxed in the Factory and recomputed from applicationInfo on every get().
 */
object AppModule_IsDebugFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<Boolean> = Factory { module.isDebug() }
}

object AppModule_LifecycleObserverFactory {
    @JvmStatic
    fun create(module: AppModule, initReporter: Provider<SnapKitInitReporter>): Factory<NorsaVelAppLifecycleObserver> =
        Factory { module.lifecycleObserver(initReporter.get()) }
}

/**
 * This object and the next three are named after other modules, but each still calls AppModule for
 * its value.
 */
object MetricsModule_KitPluginTypeProviderFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<KitPluginType> = Factory { module.getKitPluginType() }
}

object ConfigurationModule_RandomFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<Random> = Factory { module.random() }
}

object SkateEventProviderModule_NorsaVelInitTypeDataFactory {
    @JvmStatic
    fun create(module: AppModule): Factory<NorsaVelInitType> = Factory { module.norsaVelInitType() }
}

/**
 * Builds the reporter from the sampler, the skate-event sink, the init type and the module's
 * plugin type (REACT_NATIVE). These are resolved left to right on each get(), so every get()
 * yields a new reporter.
 */
object SkateEventProviderModule_NorsaVelKitPluginTypeProviderFactory {
    @JvmStatic
    fun create(
        module: AppModule,
        config: Provider<g_2>,
        sampler: Provider<SkateSampler>,
        sink: Provider<MetricsGateway<SkateEvent>>,
        chatClient: Provider<ChatClient>,
        initType: Provider<NorsaVelInitType>,
    ): Factory<SnapKitInitReporter> = Factory { SnapKitInitReporter(sampler.get(), sink.get(), initType.get(), module.getKitPluginType()) }
}

/**
 * Every get() resolves all nine providers and builds a new ChatClient, unless the providers
 * themselves return cached objects.
 */
object LoginDependenciesModule_ChatClientFactory {
    @JvmStatic
    fun create(
        module: AppModule,
        securePreferences: Provider<SecureSharedPreferences>,
        keyValueStore: Provider<SharedPreferencesKeyValueStore>,
        stateController: Provider<StateController>,
        httpClient: Provider<OkHttpClient>,
        firebaseAuthClient: Provider<FirebaseAuthClient>,
        gson: Provider<Gson>,
        serverEvents: Provider<MetricsGateway<ServerEvent>>,
        serverEventFactory: Provider<ServerEventFactory>,
        opMetrics: Provider<MetricsGateway<OpMetric>>,
    ): Factory<ChatClient> = Factory {
        // The arguments are positional and must follow ChatClient's constructor order: secure
        // preferences, key-value store, state controller, HTTP client, Firebase auth client, Gson,
        // server events, server-event factory, op metrics.
        ChatClient(
            securePreferences.get(), keyValueStore.get(), stateController.get(), httpClient.get(), firebaseAuthClient.get(),
            gson.get(), serverEvents.get(), serverEventFactory.get(), opMetrics.get(),
        )
    }
}

/**
 * Assigns through the activity's public chatClient property, on an activity instance that already
 * exists.
 */
object NorsaVelActivity_MembersInjector {
    @JvmStatic
    fun injectChatClient(activity: com.snapchat.kit.sdk.NorsaVelActivity, chatClient: ChatClient) {
        activity.chatClient = chatClient
    }
}

object SnapCFSActivity_MembersInjector {
    @JvmStatic
    fun injectChatClient(activity: com.snapchat.kit.sdk.SnapCFSActivity, chatClient: ChatClient) {
        activity.chatClient = chatClient
    }

    /**
     * The two SnapCFSActivity injectors write separate fields, so they can run in either order.
     */
    @JvmStatic
    fun injectLoginStateController(activity: com.snapchat.kit.sdk.SnapCFSActivity, controller: controller.LoginStateController) {
        activity.loginStateController = controller
    }
}
