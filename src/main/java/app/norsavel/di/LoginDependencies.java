/*
 * The six accessors the login component reads from the core. NorsaVelComponent meets each one with
 * a default method that forwards to one of its own create methods, so an implementation of the
 * core satisfies this interface with no extra code.
 */
package app.norsavel.di;

import auth.AuthClient;
import auth.ConfigSource;
import com.snapchat.kit.sdk.core.metrics.model.OpMetric;
import metrics.MetricsGateway;
import networking.NetworkClient;
import networking.ProfileClient;
import networking.StoreClient;

/** What the login component takes from the kit's core component. */
public interface LoginDependencies {
  ConfigSource configSource();

  StoreClient storeClient();

  AuthClient authClient();

  ProfileClient profileClient();

  MetricsGateway<OpMetric> metricsGateway();

  NetworkClient networkClient();
}
