/*
 * Exposes the ComponentActivity held by an ActivityContext. get() and create() both route through
 * the static proxy, which reads getComponentActivity each time.
 */
package app.di2;

import androidx.activity.ComponentActivity;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ComponentActivityFactory implements Factory<ComponentActivity> {
  private final ActivityContext module;

  public ComponentActivityFactory(ActivityContext module) {
    this.module = module;
  }

  @Override
  public ComponentActivity get() {
    return proxyProvideComponentActivity(module);
  }

  public static ComponentActivityFactory create(ActivityContext module) {
    return new ComponentActivityFactory(module);
  }

  public static ComponentActivity proxyProvideComponentActivity(ActivityContext instance) {
    // Fails with a NullPointerException when the ActivityContext has no activity to return, so
    // injection never sees null.
    return Preconditions.checkNotNullFromProvides(instance.getComponentActivity());
  }
}
