/*
 * A Dagger factory whose get() reads the Context from its provider and asks
 * ComponentFactory.createClient for the repository. The work sits in the static
 * provideAuthRepository, so code that already has a Context can call it without a factory.
 */
package app.sdk;

import android.content.Context;
import app.auth.AuthRepository;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * The app's session store (read side), from the component's ComponentFactory.
 */
public final class AuthRepositoryFactory implements Factory<AuthRepository> {
  /**
   * Held directly rather than as a Provider, so the same ComponentFactory serves every get().
   */
  private final ComponentFactory componentFactory;

  private final Provider<Context> contextProvider;

  public AuthRepositoryFactory(ComponentFactory componentFactory, Provider<Context> contextProvider) {
    this.componentFactory = componentFactory;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthRepository get() {
    return provideAuthRepository(componentFactory, contextProvider.get());
  }

  public static AuthRepositoryFactory create(ComponentFactory componentFactory, Provider<Context> contextProvider) {
    return new AuthRepositoryFactory(componentFactory, contextProvider);
  }

  public static AuthRepository provideAuthRepository(ComponentFactory componentFactory, Context context) {
    // createClient's result is returned as an AuthRepository, so its return type must be one.
    return componentFactory.createClient(context);
  }
}
