/*
 * Dagger-style factory that yields a PermissionProvider by passing the activity from its Provider
 * into LifecycleProviderFactory.createPermissionProvider. get() fetches the activity on every call
 * and delegates to the static providePermissionProvider, which other code can call directly with
 * an activity it already holds.
 */
package app.lifecycle;

import androidx.activity.ComponentActivity;

import com.mirobex.shared.resourceprovider.PermissionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionProviderFactory implements Factory<PermissionProvider> {
   public final LifecycleProviderFactory module;
   public final Provider<ComponentActivity> activityProvider;

   public PermissionProviderFactory(LifecycleProviderFactory module, Provider<ComponentActivity> activityProvider) {
      this.module = module;
      this.activityProvider = activityProvider;
   }

   public static PermissionProviderFactory create(LifecycleProviderFactory module, Provider<ComponentActivity> activityProvider) {
      return new PermissionProviderFactory(module, activityProvider);
   }

   public static PermissionProvider providePermissionProvider(LifecycleProviderFactory module, ComponentActivity activity) {
      // checkNotNull turns a null result from the module into a NullPointerException here, so null
      // never reaches whoever asked for the provider.
      return Preconditions.checkNotNull(module.createPermissionProvider(activity));
   }

   @Override
   public PermissionProvider get() {
      return providePermissionProvider(module, activityProvider.get());
   }
}
