// Stand-in for the Rokt placement SDK's app-level Dagger parts (ad SDK, renamed here; not served): the component
// interface, the modules and the module factories that the bundled DaggerAppComponent calls.
package com.raltetia.roktsdk.internal.dagger.singleton

import android.content.Context
import com.raltetia.roktsdk.internal.StandInFactory
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import com.raltetia.roktsdk.internal.widget.RoktImplementation
import javax.inject.Provider
import okhttp3.OkHttpClient

interface AppComponent {
    fun roktApi(): RoktAPI
    fun context(): Context
    fun getApplicationStateBagRepository(): ApplicationStateRepository
    fun getDiagnosticRequestHandler(): DiagnosticsRequestHandler
    fun getEventRequestHandler(): EventRequestHandler
    fun getLogger(): Logger
    fun getPreferenceUtil(): PreferenceUtil
    fun getRoktAppConfig(): RoktAppConfig
    fun getSchedulerProvider(): SchedulerProvider
    fun inject(roktImplementation: RoktImplementation)
}

class RoktAppConfig

/** The SDK's app-level settings. */
class AppModule(
    val context: Context,
    val baseUrl: String,
    val requestTimeoutMillis: Long,
    val isDebugBuild: Boolean,
    val roktAppConfig: RoktAppConfig,
)

class NetworkModule {
    fun provideRoktApi(okHttpClient: OkHttpClient, baseUrl: String): RoktAPI = object : RoktAPI {}
}

class AppModule_ProvideDebugBuildStatusFactory private constructor(module: AppModule) : StandInFactory<Boolean>({ module.isDebugBuild }) {
    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideDebugBuildStatusFactory(module)
    }
}

/**
 * In this stub, create ignores the module and both providers, and get() builds a default
 * OkHttpClient on each call. A Dagger-generated module factory instead calls the module's provides
 * method with the providers' values.
 */
class AppModule_ProvideNetworkClientFactory private constructor() : StandInFactory<OkHttpClient>({ OkHttpClient() }) {
    companion object {
        @JvmStatic
        fun create(module: AppModule, debugUtils: Provider<*>, logger: Provider<Logger>) = AppModule_ProvideNetworkClientFactory()
    }
}

class AppModule_ProvideBaseUrlFactory private constructor(module: AppModule) : StandInFactory<String>({ module.baseUrl }) {
    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideBaseUrlFactory(module)
    }
}

class AppModule_ContextFactory private constructor(module: AppModule) : StandInFactory<Context>({ module.context }) {
    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ContextFactory(module)

        @JvmStatic
        fun context(module: AppModule): Context = module.context
    }
}

class AppModule_ProvideRequestTimeoutMillisFactory private constructor(module: AppModule) : StandInFactory<Long>({ module.requestTimeoutMillis }) {
    companion object {
        @JvmStatic
        fun create(module: AppModule) = AppModule_ProvideRequestTimeoutMillisFactory(module)
    }
}

object AppModule_ProvideRoktAppConfigFactory {
    @JvmStatic
    fun provideRoktAppConfig(module: AppModule): RoktAppConfig = module.roktAppConfig
}
