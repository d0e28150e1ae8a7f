/*
 * Builds a ConsentRepository by passing a provider-supplied Context to
 * AppModule.provideConsentRepository. The same result type is also produced by ClientFactory
 * through provideConsentStore, so the two bindings must be told apart by the graph.
 */
package app.di2;

import android.content.Context;
import consent.ConsentRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextServiceFactory implements Factory<ConsentRepository> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ContextServiceFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConsentRepository get() {
    // The context provider is queried on every get(), before the module method runs.
    return proxyProvideConsentRepository(module, contextProvider.get());
  }

  public static ContextServiceFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new ContextServiceFactory(module, contextProvider);
  }

  public static ConsentRepository proxyProvideConsentRepository(AppModule instance,
      Context context) {
    // Null from provideConsentRepository raises a NullPointerException at injection.
    return Preconditions.checkNotNullFromProvides(instance.provideConsentRepository(context));
  }
}
