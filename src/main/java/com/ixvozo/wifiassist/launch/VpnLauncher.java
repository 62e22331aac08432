package com.ixvozo.wifiassist.launch;

import android.content.Context;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.sdk.vpn.api.GeoList;
import com.sdk.vpn.api.ServerListLoader;
import com.sdk.vpn.api.VpnCredentials;
import com.vpnsdk.core.config.VpnLogin;
import com.sdk.vpn.connection.VpnActivityCallback;
import com.vpnsdk.core.service.VpnManager;

import de.blinkt.openvpn.OpenVpnService;

import java.io.IOException;
import java.util.Random;

/**
 * All state is static and shared across the process. Defaults: not running, auto start on,
 * errorCode -1, timestamp 0, not finished.
 */
public class VpnLauncher {
	private static boolean running = false;
	private static boolean autoStart = true;
	private static Random random = new Random();
	private static int errorCode = -1;
	private static long timestamp = 0;
    private static boolean finished = false;
	
	public static void setErrorCode(int codeValue) {
		errorCode = codeValue;
	}
	
	public static void setTimestamp(long timeValue) {
		timestamp = timeValue;
	}

	public static void startVpn(String account, String passw, Context context, VpnActivityCallback callback) {
        // Loads the stored credentials first, then replaces only the login before saving.
        VpnCredentials.getInstance(context).load(context);
        VpnCredentials credentials = VpnCredentials.getInstance(context);
        VpnLogin login = new VpnLogin();
        login.setUser(account);
        login.setPassword(passw);
        credentials.setLogin(login);
        // Saved before the server list loads, so a failed load still leaves the new login stored.
        credentials.save(context);

        ServerListLoader listLoader = new ServerListLoader(context);
        try {
			listLoader.load();
		} catch (IOException e) {
			// a failed server list load is ignored
		}
        // Runs whether or not the server list load succeeded.
        credentials.refresh();

        GeoList geoList = GeoList.createDefaultGeo(context);
        credentials.setLocations(geoList.getLocations());
        // Saved a second time so the default locations are stored too.
        credentials.save(context);

        OpenVpnService.b = AssistantActivity.class;
        VpnManager.restart(context, callback);
	}
	
	public static void setRunning(boolean value) {
		running = value;
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	public static void setAutoStart(boolean value) {
		autoStart = value;
	}
	
	public static boolean isAutoStart() {
		return autoStart;
	}
	
	public static int getErrorCode() {
		return errorCode;
	}
	
	public static long getTimestamp() {
		return timestamp;
	}

    /**
     * There is no reset, so once marked, finished stays true for the life of the process.
     */
    public static void markFinished() {
        finished = true;
    }

    public static boolean isFinished() {
        return finished;
    }
}
