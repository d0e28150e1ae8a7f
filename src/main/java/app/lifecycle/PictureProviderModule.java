/*
 * Dagger-style factory for the list of LifecycleObservers that
 * LifecycleProviderFactory.createProviders builds from a PermissionProvider and a PictureProvider.
 * The two Provider fields can be PermissionProviderFactory and PictureProviderFactory from this
 * package, since both implement the matching Factory types. get() resolves both and hands them to
 * the static provideLifecycleObservers, which callers may use directly with instances they already
 * have.
 */
package app.lifecycle;

import androidx.lifecycle.LifecycleObserver;

import com.mirobex.shared.resourceprovider.PermissionProvider;
import com.mirobex.shared.resourceprovider.PictureProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class PictureProviderModule implements Factory<List<? extends LifecycleObserver>> {
   public final LifecycleProviderFactory module;
   public final Provider<PermissionProvider> permissionProvider;
   public final Provider<PictureProvider> pictureProvider;

   public PictureProviderModule(LifecycleProviderFactory module, Provider<PermissionProvider> permissionProvider, Provider<PictureProvider> pictureProvider) {
      this.module = module;
      this.permissionProvider = permissionProvider;
      this.pictureProvider = pictureProvider;
   }

   public static PictureProviderModule create(LifecycleProviderFactory module, Provider<PermissionProvider> permissionProvider, Provider<PictureProvider> pictureProvider) {
      return new PictureProviderModule(module, permissionProvider, pictureProvider);
   }

   public static List<? extends LifecycleObserver> provideLifecycleObservers(LifecycleProviderFactory module, PermissionProvider permissionProvider, PictureProvider pictureProvider) {
      // A null list from the module fails here with a NullPointerException instead of reaching the
      // caller.
      return Preconditions.checkNotNull(module.createProviders(permissionProvider, pictureProvider));
   }

   @Override
   public List<? extends LifecycleObserver> get() {
      // Java evaluates arguments left to right, so the permission provider is resolved before the
      // picture provider on each get call.
      return provideLifecycleObservers(module, permissionProvider.get(), pictureProvider.get());
   }
}
