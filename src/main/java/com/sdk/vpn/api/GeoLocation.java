/*
 * Holds a geo's display name and key; toString returns the key, which VpnStartHelper uses as the
 * VPN profile name.
 */
package com.sdk.vpn.api;

public class GeoLocation {
    String displayName;
    String key;

    public String getKey() {
        return key;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
