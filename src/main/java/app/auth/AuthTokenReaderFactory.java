/*
 * Supplies AuthTokenReader to the injection graph: each get() asks the provider for a
 * GetAuthenticatedState and wraps it in a new reader, so this factory caches no reader.
 */
package app.auth;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new AuthTokenReader over the GetAuthenticatedState that the component provides, on every get().
 */
public final class AuthTokenReaderFactory implements Factory<AuthTokenReader> {
  /**
   * The provider is kept rather than its value, so each get() resolves the dependency again.
   */
  private final Provider<GetAuthenticatedState> getAuthenticatedStateProvider;

  public AuthTokenReaderFactory(Provider<GetAuthenticatedState> getAuthenticatedStateProvider) {
    this.getAuthenticatedStateProvider = getAuthenticatedStateProvider;
  }

  @Override
  public AuthTokenReader get() {
    return new AuthTokenReader(getAuthenticatedStateProvider.get());
  }

  /**
   * Does the same as the constructor, as a static method.
   */
  public static AuthTokenReaderFactory create(Provider<GetAuthenticatedState> getAuthenticatedStateProvider) {
    return new AuthTokenReaderFactory(getAuthenticatedStateProvider);
  }
}
