/*
 * Creates a LoginEventSink that pairs the controller and the handler taken from its two providers.
 */
package login.di;

import controller.LoginController;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class SinkProviderFactory implements Factory<LoginEventSink> {
  public final Provider<LoginController> controllerProvider;

  public final Provider<LoginHandler> handlerProvider;

  public SinkProviderFactory(Provider<LoginController> controllerProvider,
      Provider<LoginHandler> handlerProvider) {
    this.controllerProvider = controllerProvider;
    this.handlerProvider = handlerProvider;
  }

  public static Factory<LoginEventSink> create(Provider<LoginController> controllerProvider,
      Provider<LoginHandler> handlerProvider) {
    return new SinkProviderFactory(controllerProvider, handlerProvider);
  }

  @Override
  public LoginEventSink get() {
    // Each call makes a new sink; in LoginComponentImpl the controller comes from a cached
    // provider and the handler from an uncached one, so every sink shares one controller but gets
    // its own handler.
    return new LoginEventSink(controllerProvider.get(), handlerProvider.get());
  }
}
