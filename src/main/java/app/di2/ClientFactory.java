/*
 * Resolves a Context and hands it to AppModule.provideConsentStore to produce a ConsentRepository.
 * Each get() repeats both steps and keeps nothing.
 */
package app.di2;

import android.content.Context;
import consent.ConsentRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a ConsentRepository through provideConsentStore. ContextServiceFactory returns
 * ConsentRepository through provideConsentRepository on the same module type.
 */
public final class ClientFactory implements Factory<ConsentRepository> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ClientFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConsentRepository get() {
    // The Context is fetched from its provider first, on every call, so any failure in the
    // provider surfaces before the module runs.
    return proxyProvideConsentStore(module, contextProvider.get());
  }

  public static ConsentRepository proxyProvideConsentStore(AppModule instance, Context context) {
    // A null store from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideConsentStore(context));
  }
}
