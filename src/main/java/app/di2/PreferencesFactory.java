/*
 * Produces SharedPreferences from AppModule.providePrefs using a provider-supplied Context.
 * SharedPreferencesFactory yields the same type through provideReactNativePrefs, so the two are
 * separate bindings on one module type.
 */
package app.di2;

import android.content.Context;
import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public PreferencesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Context is fetched anew on each get() and passed straight to the module.
    return proxyProvidePrefs(module, contextProvider.get());
  }

  public static PreferencesFactory create(AppModule module, Provider<Context> contextProvider) {
    return new PreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences proxyProvidePrefs(AppModule instance, Context context) {
    // A null from providePrefs is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePrefs(context));
  }
}
