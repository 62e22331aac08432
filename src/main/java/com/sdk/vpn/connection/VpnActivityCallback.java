/*
 * Implemented by the host: receives the VPN permission intent to launch and the connection state
 * changes, which connect reports from its background thread.
 */
package com.sdk.vpn.connection;

import android.content.Intent;

public interface VpnActivityCallback {
    void startActivityForResult(Intent intent, int requestCode);
    void onState(ConnectionState newState);

}
