/*
 * Dagger-style factory that yields a PictureProvider by passing the activity from its Provider
 * into LifecycleProviderFactory.createPictureProvider. get() resolves the activity on every call
 * and delegates to the static providePictureProvider, which code already holding an activity can
 * call directly.
 */
package app.lifecycle;

import androidx.activity.ComponentActivity;

import com.mirobex.shared.resourceprovider.PictureProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PictureProviderFactory implements Factory<PictureProvider> {
   public final LifecycleProviderFactory module;
   public final Provider<ComponentActivity> activityProvider;

   public PictureProviderFactory(LifecycleProviderFactory module, Provider<ComponentActivity> activityProvider) {
      this.module = module;
      this.activityProvider = activityProvider;
   }

   public static PictureProviderFactory create(LifecycleProviderFactory module, Provider<ComponentActivity> activityProvider) {
      return new PictureProviderFactory(module, activityProvider);
   }

   public static PictureProvider providePictureProvider(LifecycleProviderFactory module, ComponentActivity activity) {
      // A null PictureProvider from the module fails here with a NullPointerException rather than
      // being returned to the caller.
      return Preconditions.checkNotNull(module.createPictureProvider(activity));
   }

   @Override
   public PictureProvider get() {
      return providePictureProvider(module, activityProvider.get());
   }
}
