/*
 * Exposes the LoginEventSink from sinkProvider as a LoginSink and rejects a null result with a
 * NullPointerException.
 */
package login.di;

import event.LoginSink;
import dagger.internal.Preconditions;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class SinkFactory implements Factory<LoginSink> {
  public final LoginModule module;

  public final Provider<LoginEventSink> sinkProvider;

  public SinkFactory(LoginModule module, Provider<LoginEventSink> sinkProvider) {
    this.module = module;
    this.sinkProvider = sinkProvider;
  }

  public static Factory<LoginSink> create(LoginModule module,
      Provider<LoginEventSink> sinkProvider) {
    return new SinkFactory(module, sinkProvider);
  }

  @Override
  public LoginSink get() {
    // In LoginComponentImpl, sinkProvider builds a new sink on each call, so the component wraps
    // this factory in DoubleCheck to keep a single sink.
    return Preconditions.checkNotNull(sinkProvider.get(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
