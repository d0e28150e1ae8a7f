package app.di2;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import androidx.work.WorkManager;

/**
 * Yields the WorkManager from AppModule.provideWorkManager, which needs a Context. The context
 * provider is called on every get(), before the module method.
 */
public final class StorageFactory implements Factory<WorkManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public StorageFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkManager get() {
    return proxyProvideWorkManager(module, contextProvider.get());
  }

  public static StorageFactory create(AppModule module, Provider<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }

  public static WorkManager proxyProvideWorkManager(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkManager(context));
  }
}
