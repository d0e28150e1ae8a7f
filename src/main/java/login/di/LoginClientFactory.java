/*
 * Supplies a LoginClient by fetching the NetworkClient from coreProvider and having it build the
 * LoginClient interface through createApi.
 */
package login.di;

import com.snapchat.kit.sdk.login.networking.LoginClient;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import networking.NetworkClient;

import javax.inject.Provider;

public final class LoginClientFactory implements Factory<LoginClient> {
  public final LoginModule module;

  public final Provider<NetworkClient> coreProvider;

  public LoginClientFactory(LoginModule module, Provider<NetworkClient> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  public static Factory<LoginClient> create(LoginModule module, Provider<NetworkClient> coreProvider) {
    return new LoginClientFactory(module, coreProvider);
  }

  @Override
  public LoginClient get() {
    // Each call reaches coreProvider again, so without the DoubleCheck wrapper in
    // LoginComponentImpl every get() would build a new client; a null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(coreProvider.get().createApi(LoginClient.class), "Cannot return null from a non-@Nullable @Provides method");
  }
}
