/*
 * Holds three strings read from serialized data: the auth token, the log-proxy token and the
 * log-proxy URL. They are read-only through getters, with no setters or constructor to fill them.
 */
package co.lorbemex.android;

import co.lorbemex.android.commons.libs.uson.SerializedName;

public final class SessionCredentials {

    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("log_proxy_auth_token")
    private String logProxyAuthToken;

    @SerializedName("log_proxy_url")
    private String logProxyUrl;

    public final String getAuthToken() {
        return authToken;
    }

    public final String getLogProxyAuthToken() {
        return logProxyAuthToken;
    }

    public final String getLogProxyUrl() {
        return logProxyUrl;
    }
}
