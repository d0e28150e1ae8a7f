// Stand-in for the Rokt placement SDK's widget-level Dagger parts (ad SDK, renamed here; not served): the component
// interface, the module and the module factories that the bundled DaggerWidgetComponent calls.
package com.raltetia.roktsdk.internal.dagger.widget

import android.app.Activity
import android.content.Context
import com.raltetia.roktsdk.Rokt
import com.raltetia.roktsdk.Widget
import com.raltetia.roktsdk.internal.StandInFactory
import com.raltetia.roktsdk.internal.api.RoktAPI
import com.raltetia.roktsdk.internal.dagger.singleton.RoktAppConfig
import com.raltetia.roktsdk.internal.overlay.OverlayActivity
import com.raltetia.roktsdk.internal.overlay.bottomsheet.BottomSheetActivity
import com.raltetia.roktsdk.internal.requestutils.DiagnosticsRequestHandler
import com.raltetia.roktsdk.internal.requestutils.EventRequestHandler
import com.raltetia.roktsdk.internal.requestutils.PlacementViewCallBack
import com.raltetia.roktsdk.internal.requestutils.SchedulerProvider
import com.raltetia.roktsdk.internal.util.Logger
import com.raltetia.roktsdk.internal.util.PreferenceUtil
import com.raltetia.roktsdk.internal.viewdata.FooterViewData
import com.raltetia.roktsdk.internal.viewdata.PlacementViewData
import com.raltetia.roktsdk.internal.widget.ApplicationStateRepository
import com.raltetia.roktsdk.internal.widget.PlacementStateBag
import javax.inject.Provider

/**
 * In this stub the module's provide methods ignore the values handed to them. Each factory's get()
 * asks its provider and then the module on every call. As a result, the state bag, view data,
 * footer data and both callbacks come back as new empty objects each time.
 */
interface WidgetComponent {
    fun roktApi(): RoktAPI
    fun context(): Context
    fun getApplicationStateBagRepository(): ApplicationStateRepository
    fun getDiagnosticRequestHandler(): DiagnosticsRequestHandler
    fun getEventRequestHandler(): EventRequestHandler
    fun getLogger(): Logger
    fun getPreferenceUtil(): PreferenceUtil
    fun getRoktAppConfig(): RoktAppConfig
    fun getSchedulerProvider(): SchedulerProvider
    fun inject(widget: Widget)
    fun inject(bottomSheetActivity: BottomSheetActivity)
    fun inject(overlayActivity: OverlayActivity)
}

/** The settings of one shown placement: its activity, execute id and session id. */
class WidgetModule(private val activity: Activity, private val executeId: String, private val sessionId: String) {
    fun provideActivity(): Activity = activity
    fun provideExecuteId(): String = executeId
    /**
     * The repository argument is ignored. The bag, like the view data and footer data below,
     * carries nothing for later steps to read.
     */
    fun provideExecuteStateBag(repository: ApplicationStateRepository): PlacementStateBag = PlacementStateBag()
    fun provideWidgetData(stateBag: PlacementStateBag): PlacementViewData = PlacementViewData()
    fun provideFooterViewData(widgetData: PlacementViewData): FooterViewData = FooterViewData()
    /**
     * The view data is ignored, and the session id the module was built with is returned
     * unchanged.
     */
    fun provideSessionId(widgetData: PlacementViewData): String = sessionId
    fun providePlacementViewCallback(stateBag: PlacementStateBag): PlacementViewCallBack = object : PlacementViewCallBack {}
    fun provideRoktEventCallback(stateBag: PlacementStateBag): Rokt.RoktEventCallback = object : Rokt.RoktEventCallback {}
}

class WidgetModule_ProvideExecuteStateBagFactory private constructor(m: WidgetModule, p: Provider<ApplicationStateRepository>) :
    StandInFactory<PlacementStateBag>({ m.provideExecuteStateBag(p.get()) }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule, p: Provider<ApplicationStateRepository>) = WidgetModule_ProvideExecuteStateBagFactory(m, p)
    }
}

class WidgetModule_ProvideWidgetDataFactory private constructor(m: WidgetModule, p: Provider<PlacementStateBag>) :
    StandInFactory<PlacementViewData>({ m.provideWidgetData(p.get()) }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule, p: Provider<PlacementStateBag>) = WidgetModule_ProvideWidgetDataFactory(m, p)
    }
}

class WidgetModule_ProvideFooterViewDataFactory private constructor(m: WidgetModule, p: Provider<PlacementViewData>) :
    StandInFactory<FooterViewData>({ m.provideFooterViewData(p.get()) }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule, p: Provider<PlacementViewData>) = WidgetModule_ProvideFooterViewDataFactory(m, p)
    }
}

class WidgetModule_ProvideExecuteIdFactory private constructor(m: WidgetModule) : StandInFactory<String>({ m.provideExecuteId() }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule) = WidgetModule_ProvideExecuteIdFactory(m)
    }
}

class WidgetModule_ProvideSessionIdFactory private constructor(m: WidgetModule, p: Provider<PlacementViewData>) :
    StandInFactory<String>({ m.provideSessionId(p.get()) }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule, p: Provider<PlacementViewData>) = WidgetModule_ProvideSessionIdFactory(m, p)
    }
}

class WidgetModule_ProvidePlacementViewCallbackFactory private constructor(m: WidgetModule, p: Provider<PlacementStateBag>) :
    StandInFactory<PlacementViewCallBack>({ m.providePlacementViewCallback(p.get()) }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule, p: Provider<PlacementStateBag>) = WidgetModule_ProvidePlacementViewCallbackFactory(m, p)
    }
}

class WidgetModule_ProvideRoktEventCallbackFactory private constructor(m: WidgetModule, p: Provider<PlacementStateBag>) :
    StandInFactory<Rokt.RoktEventCallback>({ m.provideRoktEventCallback(p.get()) }) {
    companion object {
        @JvmStatic
        fun create(m: WidgetModule, p: Provider<PlacementStateBag>) = WidgetModule_ProvideRoktEventCallbackFactory(m, p)
    }
}
