package app.norsavel.di;

import dagger.internal.DoubleCheck;

import metrics.SchedulingModule_ScheduledExecutorServiceFactory;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * Holds its own cached executor and shares nothing with DaggerNorsaVelComponent. Each of the two
 * components creates a separate ScheduledExecutorService.
 */
public final class DaggerSchedulerComponent implements SchedulerComponent {
  public Provider<ScheduledExecutorService> scheduledExecutorProvider;

  public DaggerSchedulerComponent(byte ignored) {
    this();
  }

  public DaggerSchedulerComponent() {

    this.scheduledExecutorProvider =
        DoubleCheck.provider(SchedulingModule_ScheduledExecutorServiceFactory.create());
  }

  @Override
  public ScheduledExecutorService scheduledExecutor() {
    return scheduledExecutorProvider.get();
  }

  public static final class Builder {
    public Builder(byte ignored) {
      this();
    }

    public Builder() {}
  }
}
