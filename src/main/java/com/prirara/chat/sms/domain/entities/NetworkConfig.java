/*
 * Immutable pair of a connection flag and one of three network types, both fixed at construction
 * and exposed only through getters.
 */
package com.prirara.chat.sms.domain.entities;

public class NetworkConfig {

    public static enum NetworkType {
        CARRIER,
        MOBILE_DATA,
        APN_SETTINGS
    }

    private final boolean connected;
    private final NetworkType networkType;

    public NetworkConfig(boolean connected, NetworkType networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public boolean isConnected() {
        return connected;
    }
}
