/*
 * Supplies GetAuthenticatedState to the injection graph: each get() asks the provider for an
 * AuthRepository and wraps it in a new use case, caching nothing here.
 */
package app.auth;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new GetAuthenticatedState over the AuthRepository that the component provides, on every get().
 */
public final class GetAuthenticatedStateFactory implements Factory<GetAuthenticatedState> {
  /**
   * The provider is kept rather than its value, so each get() resolves the repository again.
   */
  private final Provider<AuthRepository> repositoryProvider;

  public GetAuthenticatedStateFactory(Provider<AuthRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GetAuthenticatedState get() {
    return new GetAuthenticatedState(repositoryProvider.get());
  }

  public static GetAuthenticatedStateFactory create(Provider<AuthRepository> repositoryProvider) {
    return new GetAuthenticatedStateFactory(repositoryProvider);
  }
}
