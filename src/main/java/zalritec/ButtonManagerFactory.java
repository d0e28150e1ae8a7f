/*
 * Dagger factory that keeps a Context provider. Each get() reads the provider and constructs a new
 * ButtonManagerImpl, and the static create wraps a provider in a new factory.
 */
package zalritec;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

/** Builds the Button attribution manager over the application context. */
public final class ButtonManagerFactory implements Factory<ButtonManagerImpl> {
  private final Provider<Context> contextProvider;

  public ButtonManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ButtonManagerImpl get() {
    // Nothing is cached here, so every call yields a separate manager.
    return new ButtonManagerImpl(contextProvider.get());
  }

  public static ButtonManagerFactory create(Provider<Context> contextProvider) {
    return new ButtonManagerFactory(contextProvider);
  }
}
