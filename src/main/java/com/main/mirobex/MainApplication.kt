/*
 * Builds the app's Dagger graph, injects the ReactNativeHost that React Native asks for, and hands
 * out React package contents for each React context. initUJet builds DaggerAppComponent, injects
 * this object, stores the graph in _mainComponent and runs AppInitializer before calling the
 * superclass. getReactNativeHost and createPackageContents therefore rely on initUJet having run.
 * onCreate and onConfigurationChanged forward to Expo's ApplicationLifecycleDispatcher.
 */
package com.main.mirobex

import android.content.res.Configuration
import app.solsara.ReactPackageContents
import app.solsara.ReactPackageFactory
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactApplicationContext
import ex.ExInitializer
import expo.modules.ApplicationLifecycleDispatcher
import javax.inject.Inject
import app.di.AppInitializer
import app.di.DaggerAppComponent
import app.di2.AppModule
import app.di2.ReactHostProvider
import app.di2.SolsaRaModule

open class MainApplication : MiroBexApplication(), ReactApplication, ReactPackageFactory {
    /**
     * Set only by the inject call in initUJet.
     */
    @Inject
    lateinit var reactNativeHostInternal: ReactNativeHost

    /**
     * A new SolsaRaModule is built for each React context.
     */
    override fun createPackageContents(reactContext: ReactApplicationContext): ReactPackageContents =
        _mainComponent.reactModulesSubcomponent(
            SolsaRaModule(reactContext),
        )

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHostInternal

    override fun initUJet() {
        DaggerAppComponent
            .newBuilder()
            .appModule(AppModule(this))
            .reactHostProvider(ReactHostProvider(this))
            .build()
            .apply { inject(this@MainApplication) }
            .also { _mainComponent = it }
            .also {
                // Startup runs only after _mainComponent is assigned, because it reads the startup
                // component from that field.
                AppInitializer.initialize(_mainComponent.startupComponent())
            }

        super.initUJet()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }

    override fun onCreate() {
        // ExInitializer runs before super.onCreate, and the Expo dispatcher is notified only after
        // both.
        ExInitializer.initialize(this)
        super.onCreate()
        ApplicationLifecycleDispatcher.onApplicationCreate(this)
    }
}
