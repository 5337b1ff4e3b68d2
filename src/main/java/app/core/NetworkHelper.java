/*
 * Answers whether the active network uses Wi-Fi or cellular transport, through a
 * ConnectivityManager looked up once when the helper is made.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Which networks the device is on.
 */
public class NetworkHelper {
    private final ConnectivityManager connectivityManager;

    private NetworkHelper(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /**
     * Null when the device has no connectivity service.
     */
    public static NetworkHelper get(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? new NetworkHelper(manager) : null;
    }

    /**
     * Only the active network is checked, so with both Wi-Fi and cellular up just the one in use
     * reports true; no active network or no capabilities gives false.
     */
    private boolean hasTransport(int transport) {
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network != null ? connectivityManager.getNetworkCapabilities(network) : null;
        return capabilities != null && capabilities.hasTransport(transport);
    }

    public boolean isWifiConnected() {
        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public boolean isMobileConnected() {
        return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
