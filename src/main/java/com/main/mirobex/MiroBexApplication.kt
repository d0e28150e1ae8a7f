/*
 * Serves as the Android application object. It exposes the app-wide dependency component and a
 * main-thread coroutine scope, builds and caches one activity subcomponent per activity key, and
 * passes UJet push-token and payload-signing callbacks to injected handlers. The lateinit handlers
 * and initializer must be assigned before `onCreate` uses them, or accessing them throws.
 */
package com.main.mirobex

import app.di2.ActivityContext
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import co.lorbemex.android.UjetPayloadType
import co.lorbemex.android.UjetRequestListener
import co.lorbemex.android.UjetTokenCallback
import com.mirobex.features.ujet.domain.HandleUJetPushNotification
import com.mirobex.features.ujet.domain.HandleUJetSignInRequest
import com.mirobex.features.ujet.domain.InitializeUJet
import com.mirobex.features.ujet.domain.SignInPayloadRequest
import card.bin.ComponentProvider
import app.di.AppComponent2
import app.di.MainActivitySubcomponent
import card.bin.MainComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import scope.ScopeProvider
import java.util.HashMap

open class MiroBexApplication : Application(), UjetRequestListener, ComponentProvider, ScopeProvider {
    lateinit var _mainComponent: AppComponent2
    /**
     * An entry stays until `removeComponent` deletes its key. Each cached subcomponent was built
     * from an `ActivityContext` holding that activity, so the activity stays reachable until
     * `releaseComponent` is called for it.
     */
    private val activityComponents: MutableMap<String, MainActivitySubcomponent> = HashMap<String, MainActivitySubcomponent>()
    lateinit var applicationInitializer: ApplicationInitializer
    lateinit var initializeUJet: InitializeUJet
    lateinit var handleUJetSignInRequest: HandleUJetSignInRequest
    lateinit var handleUJetPushNotification: HandleUJetPushNotification
    /**
     * `SupervisorJob` keeps one failed child from cancelling its siblings. `Main.immediate` runs
     * work at once when the caller is already on the main thread.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    interface ApplicationInitializer {
        fun initialize(context: Context)
    }

    override fun getComponent(): MainComponent {
        return _mainComponent
    }

    override val scope: CoroutineScope
        get() = applicationScope

    // Components are cached per activity instance, keyed by its hash code.
    fun getActivityComponent(activity: Activity): MainActivitySubcomponent {
        return getOrCreateComponent(activity.hashCode().toString(), activity)
    }

    fun getOrCreateComponent(key: String, activity: Activity): MainActivitySubcomponent {
        if (!activityComponents.containsKey(key)) {
            // The cast requires every activity passed in to be a `FragmentActivity`; any other
            // `Activity` throws `ClassCastException` here.
            activityComponents[key] = _mainComponent.mainActivitySubcomponent(ActivityContext(activity as FragmentActivity, activity))
        }
        return activityComponents[key]!!
    }

    open fun initUJet() {
        initializeUJet.invoke(this)
    }

    fun runApplicationInitializer() {
        applicationInitializer.initialize(this)
    }

    override fun onCreate() {
        // The start time is recorded first and UJet is set up before `super.onCreate`. The other
        // initializer runs only after the base `Application` setup.
        markStartTime()
        initUJet()
        super.onCreate()
        runApplicationInitializer()
    }

    override fun onRequestPushToken(): String? {
        return handleUJetPushNotification()
    }


    override fun onSignPayloadRequest(
        payload: Map<String, Any>,
        uJetPayloadType: UjetPayloadType,
        uJetTokenCallback: UjetTokenCallback
    ) {
        handleUJetSignInRequest.execute(SignInPayloadRequest(payload, uJetPayloadType, uJetTokenCallback))
    }

    fun releaseComponent(activity: Activity) {
        removeComponent(activity.hashCode().toString())
    }

    fun removeComponent(key: String) {
        activityComponents.remove(key)
    }

    companion object {
        /**
         * Stays 0 until `markStartTime` runs, and only this companion can change it.
         */
        var startTimeMillis: Long = 0
            private set

        fun markStartTime() {
            startTimeMillis = System.currentTimeMillis()
        }
    }
}
