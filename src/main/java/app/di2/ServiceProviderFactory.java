/*
 * Exposes the PaymentNonceRequester returned by ActivityContext.getController, through either the
 * constructor or create(). No instance is held between calls.
 */
package app.di2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.payment.PaymentNonceRequester;

public final class ServiceProviderFactory implements Factory<PaymentNonceRequester> {
  private final ActivityContext module;

  public ServiceProviderFactory(ActivityContext module) {
    this.module = module;
  }

  @Override
  public PaymentNonceRequester get() {
    return proxyProvideController(module);
  }

  public static ServiceProviderFactory create(ActivityContext module) {
    return new ServiceProviderFactory(module);
  }

  public static PaymentNonceRequester proxyProvideController(ActivityContext instance) {
    // A null controller is rejected with a NullPointerException at injection time.
    return Preconditions.checkNotNullFromProvides(instance.getController());
  }
}
