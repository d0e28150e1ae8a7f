/*
 * Supplies the Activity held by a WidgetModule. get() delegates to the static provideActivity,
 * which calls the module and throws NullPointerException on a null result. It caches nothing;
 * DaggerWidgetComponent wraps it in DoubleCheck, so there is one Activity per widget component.
 */
package com.raltetia.roktsdk.internal.dagger.widget;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WidgetModule_ProvideActivityFactory implements Factory<Activity> {
  private final WidgetModule module;

  public WidgetModule_ProvideActivityFactory(WidgetModule module) {
    this.module = module;
  }

  @Override
  public Activity get() {
    return provideActivity(module);
  }

  public static WidgetModule_ProvideActivityFactory create(WidgetModule module) {
    return new WidgetModule_ProvideActivityFactory(module);
  }

  public static Activity provideActivity(WidgetModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideActivity());
  }
}
