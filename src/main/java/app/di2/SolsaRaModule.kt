/*
 * Dagger module that assembles the native pieces handed to React Native for one
 * ReactApplicationContext: the Forage input view managers and the list of NativeModule instances.
 * Each bridge class is injected as a wrapper, and the provider pulls its actual NativeModule out
 * before building the list. The module instance carries the context it was built with, so a new
 * module is needed for each React context.
 */
package app.di2

import advertising.AdSupportModule
import app.apprating.AppRatingModule
import reactnative.appupdates.AppUpdatesReactModule
import reactnative.auth.AuthModuleImpl
import reactnative.buttonauth.ButtonAuthModule
import app.belvinor.bridge.BelviNorModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.BaseViewManager
import com.mirobex.reactnative.debug.DebugModule
import com.mirobex.reactnative.foragecomponents.ForagePanInputTextViewManager
import com.mirobex.reactnative.foragecomponents.ForagePinInputTextViewManager
import consent.ConsentModule
import dagger.Module
import dagger.Provides
import forage.bridge.ForageModuleImpl
import app.lanvetec.bridge.LanvetecModule
import app.nativebridge.GeneralModule
import ota.OverAirUpdatesModule
import app.payments.bridge.PaymentsModule

@Module
class SolsaRaModule(
    private val reactApplicationContext: ReactApplicationContext
) {

    @Provides
    fun provideForageViewManagers(
        foragePinInputTextViewManager: ForagePinInputTextViewManager,
        foragePanInputTextViewManager: ForagePanInputTextViewManager,
    ): List<BaseViewManager<*, *>> {
        // The list holds the PIN manager first and the PAN manager second, and nothing checks for
        // duplicates.
        return listOf(
            foragePinInputTextViewManager,
            foragePanInputTextViewManager
        )
    }
    @Provides
    fun provideNativeModules(
        paymentsModule: PaymentsModule,
        authModule: AuthModuleImpl,
        debugModule: DebugModule,
        consentModule: ConsentModule,
        overAirUpdatesModule: OverAirUpdatesModule,
        appRatingReactModule: AppRatingModule,
        adSupportModule: AdSupportModule,
        lanvetecModule: LanvetecModule,
        buttonMerchantModule: ButtonAuthModule,
        belviNorModule: BelviNorModule,
        novusIsReadyModule: GeneralModule,
        forageModule: ForageModuleImpl,
        appUpdatesModule: AppUpdatesReactModule,
    ): List<NativeModule> {
        // Entries follow the parameter order. Most are taken from a wrapper property such as
        // module, nativeModule or delegate, while debugModule is passed in directly as a
        // NativeModule. A new bridge needs both a parameter and an entry here.
        return listOf(
            paymentsModule.module,
            authModule.nativeModule,
            debugModule,
            consentModule.nativeModule,
            overAirUpdatesModule.nativeModule,
            appRatingReactModule.nativeModule,
            adSupportModule.module,
            lanvetecModule.module,
            buttonMerchantModule.nativeModule,
            belviNorModule.delegate,
            novusIsReadyModule.module,
            forageModule.delegate,
            appUpdatesModule.nativeModule,
        )
    }

    /**
     * The return type is inferred as ReactApplicationContext, which makes the constructor's
     * context injectable into the bridge classes above.
     */
    @Provides
    fun reactApplicationContext() = reactApplicationContext
}
