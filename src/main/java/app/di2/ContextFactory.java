/*
 * Provides a Context by reading getApplicationContext from the stored AppModule, which is not a
 * provide-prefixed module method.
 */
package app.di2;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return proxyProvideContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  public static Context proxyProvideContext(AppModule instance) {
    // A null application context is turned into a NullPointerException rather than being injected.
    return Preconditions.checkNotNullFromProvides(instance.getApplicationContext());
  }
}
