/*
 * Builds a LoginHandler from a ProfileClient and an AuthClient pulled from its two providers.
 */
package login.di;

import auth.AuthClient;
import dagger.internal.Factory;
import networking.ProfileClient;

import javax.inject.Provider;

public final class LoginHandlerFactory implements Factory<LoginHandler> {
  public final Provider<ProfileClient> refresherProvider;

  public final Provider<AuthClient> authClientProvider;

  public LoginHandlerFactory(Provider<ProfileClient> refresherProvider,
      Provider<AuthClient> authClientProvider) {
    this.refresherProvider = refresherProvider;
    this.authClientProvider = authClientProvider;
  }

  public static Factory<LoginHandler> create(Provider<ProfileClient> refresherProvider,
      Provider<AuthClient> authClientProvider) {
    return new LoginHandlerFactory(refresherProvider, authClientProvider);
  }

  @Override
  public LoginHandler get() {
    // Nothing is cached: each call fetches both clients and creates a separate handler, so any
    // sharing must come from the caller, as the DoubleCheck wrapper around SinkFactory does
    // indirectly.
    return new LoginHandler(refresherProvider.get(), authClientProvider.get());
  }
}
