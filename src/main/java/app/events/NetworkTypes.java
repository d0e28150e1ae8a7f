/*
 * Labels the device's active connection as a string for tracking. It first reads the active
 * network's capabilities. A network without internet capability gives "Offline". Otherwise every
 * matching transport name is joined with underscores, so cellular plus VPN gives "Mobile_VPN".
 * When there are no capabilities, or no listed transport matches, it falls back to the legacy
 * NetworkInfo type. It returns "Offline" if nothing is connected and "FAILURE" if there is no
 * connectivity manager or any exception occurs.
 */
package app.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

public class NetworkTypes {

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = ConnectivityLookup.getConnectivityManager(context);
            if (connectivityManager != null) {
                // The API level is read once and used to guard transport constants that older
                // platforms lack.
                int sdkInt = Build.VERSION.SDK_INT;
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        // Internet capability is checked before transports, so a Wi-Fi network
                        // without internet access reports "Offline", not "WiFi".
                        if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                            return "Offline";
                        ArrayList<String> transports = new ArrayList<>();
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                            transports.add("Mobile");
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                            transports.add("WiFi");
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                            transports.add("Bluetooth");
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                            transports.add("Ethernet");
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                            transports.add("VPN");
                        // WiFi Aware is checked only from API 26 and LoWPAN only from API 27.
                        if (sdkInt >= 26 && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                            transports.add("WiFiAware");
                        if (sdkInt >= 27 && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN))
                            transports.add("LoWPAN");

                        // An empty transport list falls through to the legacy check instead of
                        // returning an empty label.
                        if (transports.size() > 0) return TextUtils.join("_", transports);
                    }
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A disconnected or missing NetworkInfo skips straight to "Offline".
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        return "Mobile";
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        return "WiFi";
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH)
                        return "Bluetooth";
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                        return "Ethernet";
                    else if (networkInfo.getType() == 17/*TYPE_VPN*/)
                        return "VPN";
                }
                // A connected network whose legacy type matches none of the checks above is also
                // reported as "Offline".
                return "Offline";
            }
        } catch (Exception e) {
        }
        // Reached only when the connectivity manager is null or an exception was swallowed above.
        return "FAILURE";
    }
}
