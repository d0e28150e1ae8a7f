/*
 * Yields the Braze instance from AppModule.provideBraze on each get(). It has no static create
 * method, so it is built only through its constructor.
 */
package app.di2;

import com.braze.Braze;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BrazeFactory implements Factory<Braze> {
  private final AppModule module;

  public BrazeFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Braze get() {
    return proxyProvideBraze(module);
  }

  public static Braze proxyProvideBraze(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBraze());
  }
}
