package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The state of the device's data connection, as the chat's network banner shows it: no network
 * at all (primary warning), or a network that does not reach the internet (secondary warning).
 */
public final class NetworkState {

    private final ConnectivityManager connectivity;

    private NetworkState(Context context) {
        this.connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkState getInstance(Context context) {
        return new NetworkState(context);
    }

    private NetworkCapabilities capabilities() {
        if (connectivity == null) {
            return null;
        }
        Network network = connectivity.getActiveNetwork();
        return network == null ? null : connectivity.getNetworkCapabilities(network);
    }

    public boolean isConnected() {
        NetworkCapabilities capabilities = capabilities();
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public boolean hasPrimaryWarning() {
        return !isConnected();
    }

    public boolean hasSecondaryWarning() {
        NetworkCapabilities capabilities = capabilities();
        return capabilities != null && isConnected()
                && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
