package app.sdk;

import android.content.Context;
import app.auth.AuthRepositoryWriter;

/**
 * The app's session store (write side), from the component's ComponentFactory.
 */
public final class AuthRepositoryWriterFactory {
  private AuthRepositoryWriterFactory() {}

  public static AuthRepositoryWriter provideAuthRepositoryWriter(ComponentFactory componentFactory, Context context) {
    return componentFactory.createSdkClient(context);
  }
}
