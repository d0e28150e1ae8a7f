/*
 * Exposes the FragmentActivity held by an ActivityContext. get() and create() funnel into the
 * static proxy, which reads getFragmentActivity on each call.
 */
package app.di2;

import androidx.fragment.app.FragmentActivity;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentActivityFactory implements Factory<FragmentActivity> {
  private final ActivityContext module;

  public FragmentActivityFactory(ActivityContext module) {
    this.module = module;
  }

  @Override
  public FragmentActivity get() {
    return proxyProvideFragmentActivity(module);
  }

  public static FragmentActivityFactory create(ActivityContext module) {
    return new FragmentActivityFactory(module);
  }

  public static FragmentActivity proxyProvideFragmentActivity(ActivityContext instance) {
    // Rejects a null activity with a NullPointerException, so callers can rely on a non-null
    // FragmentActivity.
    return Preconditions.checkNotNullFromProvides(instance.getFragmentActivity());
  }
}
