package app.auth;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new AuthStateObserver over the AuthRepository that the component provides, on every get().
 */
public final class AuthStateObserverFactory implements Factory<AuthStateObserver> {
  private final Provider<AuthRepository> repositoryProvider;

  public AuthStateObserverFactory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AuthStateObserver get() {
    return new AuthStateObserver(repositoryProvider.get());
  }

  public static AuthStateObserverFactory create(Provider<AuthRepository> repositoryProvider) {
    return new AuthStateObserverFactory(repositoryProvider);
  }
}
