/*
 * Supplies the component with a CanvasApiClient by asking the NetworkClient from coreProvider to
 * build one through createCanvasApi, and fails fast if that call yields null.
 */
package login.di;

import com.snapchat.kit.sdk.login.networking.CanvasApiClient;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import networking.NetworkClient;

import javax.inject.Provider;

public final class CanvasApiClientFactory implements Factory<CanvasApiClient> {
  public final LoginModule module;

  public final Provider<NetworkClient> coreProvider;

  public CanvasApiClientFactory(LoginModule module, Provider<NetworkClient> coreProvider) {
    this.module = module;
    this.coreProvider = coreProvider;
  }

  public static Factory<CanvasApiClient> create(LoginModule module,
      Provider<NetworkClient> coreProvider) {
    return new CanvasApiClientFactory(module, coreProvider);
  }

  @Override
  public CanvasApiClient get() {
    // The NetworkClient is looked up again on every call, and a null result makes checkNotNull
    // throw a NullPointerException carrying the message shown.
    return Preconditions.checkNotNull(coreProvider.get().createCanvasApi(CanvasApiClient.class), "Cannot return null from a non-@Nullable @Provides method");
  }
}
