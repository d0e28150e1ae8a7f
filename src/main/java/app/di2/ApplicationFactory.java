/*
 * Turns an AppModule into a Dagger Factory for Application. get() passes the module it was built
 * with to the static proxy, which asks the module again on every call.
 */
package app.di2;

import android.app.Application;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Reads provideApplication() from AppModule. ContextFactory reads getApplicationContext() from the
 * same module type instead.
 */
public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return proxyProvideApplication(module);
  }

  public static ApplicationFactory create(AppModule module) {
    return new ApplicationFactory(module);
  }

  public static Application proxyProvideApplication(AppModule instance) {
    // A null from provideApplication becomes a NullPointerException here, so consumers never
    // receive a null Application.
    return Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }
}
