/*
 * Gathers the native bridge modules for the React layer into one list. Each of thirteen providers
 * is resolved, and the instances are passed by position into SolsaRaModule.provideNativeModules,
 * which decides the list's contents and order. The factory holds only providers, so every get()
 * resolves them afresh and asks the module for a new list. Whether those module instances are
 * shared across calls depends on how the providers are scoped.
 */
package app.di2;

import advertising.AdSupportModule;
import reactnative.appupdates.AppUpdatesReactModule;
import app.belvinor.bridge.BelviNorModule;
import com.facebook.react.bridge.NativeModule;
import com.mirobex.reactnative.debug.DebugModule;
import consent.ConsentModule;
import forage.bridge.ForageModuleImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.lanvetec.bridge.LanvetecModule;
import java.util.List;
import javax.inject.Provider;
import app.nativebridge.GeneralModule;
import ota.OverAirUpdatesModule;
import reactnative.auth.AuthModuleImpl;
import reactnative.buttonauth.ButtonAuthModule;
import app.payments.bridge.PaymentsModule;
import app.apprating.AppRatingModule;

/**
 * Supplies the List<NativeModule> that SolsaRaModule.provideNativeModules builds from
 * thirteen module instances.
 */
public final class NativeModulesFactory implements Factory<List<NativeModule>> {
  /**
   * The module that assembles the final list. It is the only place the list is built, and this
   * factory adds no entries of its own.
   */
  private final SolsaRaModule module;

  private final Provider<PaymentsModule> paymentsModuleProvider;

  private final Provider<AuthModuleImpl> authModuleImplProvider;

  private final Provider<DebugModule> debugModuleProvider;

  private final Provider<ConsentModule> consentModuleProvider;

  private final Provider<OverAirUpdatesModule> overAirUpdatesModuleProvider;

  private final Provider<AppRatingModule> appRatingModuleProvider;

  private final Provider<AdSupportModule> adSupportModuleProvider;

  private final Provider<LanvetecModule> lanvetecModuleProvider;

  /**
   * This provider supplies the ButtonAuthModule, even though it is named bridgeModuleProvider. The
   * name is carried through to the proxy parameter.
   */
  private final Provider<ButtonAuthModule> bridgeModuleProvider;

  private final Provider<BelviNorModule> belviNorModuleProvider;

  private final Provider<GeneralModule> generalModuleProvider;

  private final Provider<ForageModuleImpl> forageModuleImplProvider;

  private final Provider<AppUpdatesReactModule> appUpdatesReactModuleProvider;

  /**
   * The constructor only stores the providers and does not invoke any of them, so no native module
   * is created until get() is called.
   */
  public NativeModulesFactory(SolsaRaModule module,
      Provider<PaymentsModule> paymentsModuleProvider,
      Provider<AuthModuleImpl> authModuleImplProvider, Provider<DebugModule> debugModuleProvider,
      Provider<ConsentModule> consentModuleProvider,
      Provider<OverAirUpdatesModule> overAirUpdatesModuleProvider,
      Provider<AppRatingModule> appRatingModuleProvider,
      Provider<AdSupportModule> adSupportModuleProvider,
      Provider<LanvetecModule> lanvetecModuleProvider,
      Provider<ButtonAuthModule> bridgeModuleProvider,
      Provider<BelviNorModule> belviNorModuleProvider,
      Provider<GeneralModule> generalModuleProvider,
      Provider<ForageModuleImpl> forageModuleImplProvider,
      Provider<AppUpdatesReactModule> appUpdatesReactModuleProvider) {
    this.module = module;
    this.paymentsModuleProvider = paymentsModuleProvider;
    this.authModuleImplProvider = authModuleImplProvider;
    this.debugModuleProvider = debugModuleProvider;
    this.consentModuleProvider = consentModuleProvider;
    this.overAirUpdatesModuleProvider = overAirUpdatesModuleProvider;
    this.appRatingModuleProvider = appRatingModuleProvider;
    this.adSupportModuleProvider = adSupportModuleProvider;
    this.lanvetecModuleProvider = lanvetecModuleProvider;
    this.bridgeModuleProvider = bridgeModuleProvider;
    this.belviNorModuleProvider = belviNorModuleProvider;
    this.generalModuleProvider = generalModuleProvider;
    this.forageModuleImplProvider = forageModuleImplProvider;
    this.appUpdatesReactModuleProvider = appUpdatesReactModuleProvider;
  }

  @Override
  public List<NativeModule> get() {
    // All thirteen providers are called on every get(), left to right in field order: payments
    // first and app updates last. An exception from any provider aborts the call before the module
    // builds the list, and providers after the failing one are not reached.
    return proxyProvideNativeModules(module, paymentsModuleProvider.get(), authModuleImplProvider.get(), debugModuleProvider.get(), consentModuleProvider.get(), overAirUpdatesModuleProvider.get(), appRatingModuleProvider.get(), adSupportModuleProvider.get(), lanvetecModuleProvider.get(), bridgeModuleProvider.get(), belviNorModuleProvider.get(), generalModuleProvider.get(), forageModuleImplProvider.get(), appUpdatesReactModuleProvider.get());
  }

  /**
   * Arguments bind by position, not by name. For example, the AppRatingModule arrives as
   * nativeTextViewModule and the ButtonAuthModule as bridgeModule. Any change to this parameter
   * order must mirror the signature of provideNativeModules.
   */
  public static List<NativeModule> proxyProvideNativeModules(SolsaRaModule instance,
      PaymentsModule paymentsModule, AuthModuleImpl authModuleImpl, DebugModule debugModule,
      ConsentModule consentModule, OverAirUpdatesModule OverAirUpdatesModule,
      AppRatingModule nativeTextViewModule, AdSupportModule adSupportModule,
      LanvetecModule lanvetecModule, ButtonAuthModule bridgeModule,
      BelviNorModule belviNorModule, GeneralModule generalModule,
      ForageModuleImpl forageModuleImpl, AppUpdatesReactModule appUpdatesReactModule) {
    // A null list from the module becomes a NullPointerException. An empty list is not checked and
    // passes through unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideNativeModules(paymentsModule, authModuleImpl, debugModule, consentModule, OverAirUpdatesModule, nativeTextViewModule, adSupportModule, lanvetecModule, bridgeModule, belviNorModule, generalModule, forageModuleImpl, appUpdatesReactModule));
  }
}
