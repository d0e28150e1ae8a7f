package app.di2;

import com.facebook.react.bridge.ReactApplicationContext;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Hands out the ReactApplicationContext held by SolsaRaModule. Each get() asks the module
 * again; this class caches nothing.
 */
public final class ReactContextFactory implements Factory<ReactApplicationContext> {
  private final SolsaRaModule module;

  public ReactContextFactory(SolsaRaModule module) {
    this.module = module;
  }

  @Override
  public ReactApplicationContext get() {
    return proxyProvideReactContext(module);
  }

  public static ReactApplicationContext proxyProvideReactContext(SolsaRaModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.reactApplicationContext());
  }
}
