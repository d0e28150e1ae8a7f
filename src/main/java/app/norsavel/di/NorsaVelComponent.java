/*
 * Lists what the core component hands out: controllers, network clients, metric sinks, config
 * values and two inject methods that fill an activity's fields. The default methods at the end
 * meet LoginDependencies by forwarding each accessor to a create method. An implementation
 * therefore writes only the create methods, and the login side receives whatever those return.
 */
package app.norsavel.di;

import android.content.Context;
import android.os.Handler;
import auth.AuthClient;
import auth.ConfigSource;
import com.snapchat.kit.sdk.NorsaVelActivity;
import com.snapchat.kit.sdk.NorsaVelAppLifecycleObserver;
import com.snapchat.kit.sdk.SnapCFSActivity;
import com.snapchat.kit.sdk.core.metrics.model.KitPluginType;
import com.snapchat.kit.sdk.core.metrics.model.OpMetric;
import com.snapchat.kit.sdk.core.metrics.model.ServerEvent;
import controller.AuthStateController;
import controller.LoginStateController;
import events.Configuration;
import metrics.MetricsGateway;
import networking.NetworkClient;
import networking.ProfileClient;
import networking.StoreClient;

/**
 * The kit's core component. It is also what the login component depends on: each dependency is
 * one of the core's own bindings.
 */
public interface NorsaVelComponent extends LoginDependencies {
  Configuration createAuthConfig();

  LoginStateController createRxScheduler();

  KitPluginType createKitPluginType();

  Context context();

  /**
   * The inject methods fill fields of an activity that was built elsewhere; the matching injectors
   * set its chatClient, and for SnapCFSActivity also its loginStateController.
   */
  void injectNorsaVelActivity(NorsaVelActivity norsaVelActivity);

  Handler createHandler();

  StoreClient createStoreClient();

  void injectCfsActivity(SnapCFSActivity snapCFSActivity);

  MetricsGateway<ServerEvent> createServerEventSink();

  NetworkClient createNetworkClient();

  String createClientId();

  String createClientSecret();

  AuthStateController createAuthStateController();

  MetricsGateway<OpMetric> createOpMetricSink();

  ProfileClient createNetworkConfig();

  NorsaVelAppLifecycleObserver createLifecycleObserver();

  /**
   * The Boolean the IsDebug factory yields is unboxed into this primitive return.
   */
  boolean isDebug();

  @Override
  default ConfigSource configSource() {
    // A Configuration is returned where a ConfigSource is required, so Configuration must
    // implement ConfigSource.
    return createAuthConfig();
  }

  @Override
  default StoreClient storeClient() {
    return createStoreClient();
  }

  @Override
  default AuthClient authClient() {
    // The AuthStateController serves as the AuthClient, so it must implement AuthClient. Likewise,
    // createNetworkConfig's ProfileClient backs profileClient().
    return createAuthStateController();
  }

  @Override
  default ProfileClient profileClient() {
    return createNetworkConfig();
  }

  @Override
  default MetricsGateway<OpMetric> metricsGateway() {
    return createOpMetricSink();
  }

  @Override
  default NetworkClient networkClient() {
    return createNetworkClient();
  }
}
