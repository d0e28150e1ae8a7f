/*
 * Builds the client for an Api. The options object must be Api.ApiOptions.NoOptions, and every
 * build returns a new Dispatcher2 wired to the given looper, settings and connection listeners.
 */
package location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

public final class LocationClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        // An options object of any other type fails here with ClassCastException, before the
        // client is created.
        Api.ApiOptions.NoOptions apiOptions = (Api.ApiOptions.NoOptions) obj;
        return new Dispatcher2(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
