/*
 * Static entry points for the host app. Starting and cancelling a connect go through
 * VpnStartHelper, and stopping the tunnel goes through OpenVpnManagementThread. reset only cancels
 * a connect whose server load is still running, stop ends the running tunnel, and shutdown does
 * both.
 */
package com.sdk.vpn.connection;

import android.content.Context;

import de.blinkt.openvpn.OpenVpnManagementThread;

public class VpnController {
    public static String noProcess = "NOPROCESS";
    public static String byteCount = "BYTECOUNT";
    public static String exiting = "EXITING";
    public static String authFailed = "AUTH_FAILED";
    public static String connected = "CONNECTED";
    public static String noNetwork = "NONETWORK";

    public VpnController() {
    }

    public static void stop() {
        OpenVpnManagementThread.stopOpenVPN();
    }

    public static void start(Context context, VpnActivityCallback callback) {
        VpnStartHelper.start(context, callback);
    }

    public static void reset() {
        VpnStartHelper.reset();
    }

    /**
     * Resets first so a connect still in progress won't start its profile, then stops the tunnel and
     * starts again.
     */
    public static void restart(Context context, VpnActivityCallback callback) {
        reset();
        stop();
        start(context, callback);
    }

    public static void shutdown() {
        VpnStartHelper.reset();
        OpenVpnManagementThread.stopOpenVPN();
    }
}
