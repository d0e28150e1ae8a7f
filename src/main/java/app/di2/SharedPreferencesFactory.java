/*
 * Supplies SharedPreferences from AppModule.provideReactNativePrefs with a provider-supplied
 * Context. This binding is distinct from PreferencesFactory, which reaches the same type through
 * providePrefs.
 */
package app.di2;

import android.content.Context;
import android.content.SharedPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The context provider is queried on every get(), before the module method runs.
    return proxyProvideReactNativePrefs(module, contextProvider.get());
  }

  public static SharedPreferencesFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences proxyProvideReactNativePrefs(AppModule instance, Context context) {
    // A null from provideReactNativePrefs is turned into a NullPointerException instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.provideReactNativePrefs(context));
  }
}
