// Stand-in for Snap Kit's React Native modules (Snap Kit is not served): each module builds the
// kit's components for the app when it is created, the core component once per process; Login Kit
// takes its login component from it, Creative Kit its share metrics.
package com.snapchat.kit.sdk.reactnative

import app.metrics.CreativeMetrics
import app.metrics.ShareStartEventFactory
import app.norsavel.di.AppModule
import app.norsavel.di.DaggerNorsaVelComponent
import app.norsavel.di.NorsaVelComponent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import controller.LoginController
import kitmetrics.KitEventBaseFactory
import login.di.LoginComponentImpl

private object Kit {
    @Volatile
    private var component: NorsaVelComponent? = null

    fun component(context: ReactApplicationContext): NorsaVelComponent =
        component ?: synchronized(this) {
            component ?: DaggerNorsaVelComponent.builder()
                .appModule(AppModule(context.applicationContext))
                .build()
                .also { component = it }
        }
}

class LoginKitNativeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val loginController: LoginController =
        LoginComponentImpl.builder().setDependencies(Kit.component(reactContext)).build().loginController

    override fun getName() = "LoginKit"
}

class CreativeKitNativeModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    val metrics = CreativeMetrics(Kit.component(reactContext).createOpMetricSink())

    val shareStartEvents = ShareStartEventFactory(KitEventBaseFactory())

    override fun getName() = "CreativeKit"
}
