/*
 * Hands out the PaymentsManagerFactory returned by AppModule.provideDefaultStub. Each get() calls
 * the module again, and a null result fails with a NullPointerException.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.payment.PaymentsManagerFactory;

public final class DefaultStubFactory implements Factory<PaymentsManagerFactory> {
  private final AppModule module;

  public DefaultStubFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public PaymentsManagerFactory get() {
    return proxyProvideDefaultStub(module);
  }

  public static PaymentsManagerFactory proxyProvideDefaultStub(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDefaultStub());
  }
}
