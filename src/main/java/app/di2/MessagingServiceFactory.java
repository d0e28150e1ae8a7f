/*
 * Produces a ShortcutsManager by handing a Context and an AuthStateObserver to
 * LoginNavigationModule.provideAuthRouter. Both inputs come from providers resolved on each get(),
 * and no result is cached.
 */
package app.di2;

import android.content.Context;
import app.auth.AuthStateObserver;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import shortcuts.ShortcutsManager;

public final class MessagingServiceFactory implements Factory<ShortcutsManager> {
  private final LoginNavigationModule module;

  private final Provider<Context> contextProvider;

  /**
   * Although named settingsProvider, this field supplies the AuthStateObserver that reaches the
   * module as authSettings.
   */
  private final Provider<AuthStateObserver> settingsProvider;

  public MessagingServiceFactory(LoginNavigationModule module, Provider<Context> contextProvider,
      Provider<AuthStateObserver> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public ShortcutsManager get() {
    // The Context is resolved before the AuthStateObserver, following Java's left-to-right
    // argument evaluation. A failure in either provider stops the call before provideAuthRouter
    // runs.
    return proxyProvideAuthRouter(module, contextProvider.get(), settingsProvider.get());
  }

  public static MessagingServiceFactory create(LoginNavigationModule module,
      Provider<Context> contextProvider, Provider<AuthStateObserver> settingsProvider) {
    return new MessagingServiceFactory(module, contextProvider, settingsProvider);
  }

  public static ShortcutsManager proxyProvideAuthRouter(LoginNavigationModule instance,
      Context context, AuthStateObserver authSettings) {
    // A null ShortcutsManager from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthRouter(context, authSettings));
  }
}
