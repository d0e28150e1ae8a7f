/*
 * Resolves the Forage pin and pan input view managers and hands them to SolsaRaModule to form the
 * list of view managers. Each get() resolves both again and asks the module for a new list.
 */
package app.di2;

import com.facebook.react.uimanager.BaseViewManager;
import com.mirobex.reactnative.foragecomponents.ForagePanInputTextViewManager;
import com.mirobex.reactnative.foragecomponents.ForagePinInputTextViewManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.List;
import javax.inject.Provider;

/**
 * Supplies the list of view managers that SolsaRaModule.provideForageViewManagers builds
 * from the Forage pin and pan input managers.
 */
public final class ViewManagersFactory implements Factory<List<BaseViewManager<?, ?>>> {
  private final SolsaRaModule module;

  /**
   * Supplies the pin input manager, which is passed to the module as the first argument.
   */
  private final Provider<ForagePinInputTextViewManager> foragePinInputTextViewManagerProvider;

  /**
   * Supplies the pan input manager, which is passed to the module as the second argument.
   */
  private final Provider<ForagePanInputTextViewManager> foragePanInputTextViewManagerProvider;

  public ViewManagersFactory(SolsaRaModule module,
      Provider<ForagePinInputTextViewManager> foragePinInputTextViewManagerProvider,
      Provider<ForagePanInputTextViewManager> foragePanInputTextViewManagerProvider) {
    this.module = module;
    this.foragePinInputTextViewManagerProvider = foragePinInputTextViewManagerProvider;
    this.foragePanInputTextViewManagerProvider = foragePanInputTextViewManagerProvider;
  }

  @Override
  public List<BaseViewManager<?, ?>> get() {
    // The pin manager is resolved before the pan manager. A failure in the pin provider means the
    // pan provider is never called.
    return proxyProvideViewManagers(module, foragePinInputTextViewManagerProvider.get(), foragePanInputTextViewManagerProvider.get());
  }

  /**
   * Both managers bind by position, pin then pan, matching the parameter order of
   * provideForageViewManagers.
   */
  public static List<BaseViewManager<?, ?>> proxyProvideViewManagers(SolsaRaModule instance,
      ForagePinInputTextViewManager foragePinInputTextViewManager,
      ForagePanInputTextViewManager foragePanInputTextViewManager) {
    // A null list from provideForageViewManagers becomes a NullPointerException. An empty list is
    // not checked and is returned as-is.
    return Preconditions.checkNotNullFromProvides(instance.provideForageViewManagers(foragePinInputTextViewManager, foragePanInputTextViewManager));
  }
}
