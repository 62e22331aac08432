/*
 * Holds process-wide static state for the VPN launch (running, auto-start and finished flags, plus
 * a last error code and timestamp) behind plain setters and getters, and starts the VPN through
 * startVpn. All fields are static, so every caller in the process shares one copy. startVpn works
 * in a fixed order: it saves the device credentials, loads the server list, saves the default
 * location, points the service notification at AssistantActivity and then restarts the SDK
 * connection with the caller's callback.
 */
package com.ixvozo.wifiassist.launch;

import android.content.Context;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.sdk.vpn.api.GeoList;
import com.sdk.vpn.api.GeoLocation;
import com.sdk.vpn.api.ServerListLoader;
import com.sdk.vpn.api.VpnCredentials;
import com.sdk.vpn.api.DeviceResponse;
import com.sdk.vpn.connection.VpnActivityCallback;
import com.sdk.vpn.connection.VpnController;

import de.blinkt.openvpn.OpenVpnService;

import java.util.Random;

public class VpnLauncher {
	private static boolean running = false;
	private static boolean autoStart = true;
	private static Random random = new Random();
	/**
	 * Stays -1 until setErrorCode is called.
	 */
	private static int errorCode = -1;
	private static long timestamp = 0;
    /**
     * markFinished only ever sets this to true; nothing in this class sets it back to false.
     */
    private static boolean finished = false;
	
	public static void setErrorCode(int codeValue) {
		errorCode = codeValue;
	}
	
	public static void setTimestamp(long timeValue) {
		timestamp = timeValue;
	}

	/**
	 * The credentials are saved before the server list is loaded, so that load runs after the new
	 * device id and password are stored. The restart comes last, once the credentials and selected
	 * country are in place.
	 */
	public static void startVpn(String deviceId, String password, Context context, VpnActivityCallback callback) {
        VpnCredentials.load(context);
        VpnCredentials credentials = VpnCredentials.load(context);
        DeviceResponse login = new DeviceResponse();
        login.setDeviceId(deviceId);
        login.setDevicePassword(password);
        credentials.setDeviceCredentials(login);
        credentials.save(context);

        ServerListLoader listLoader = new ServerListLoader(context);
        // a failed server list load is ignored
        listLoader.discover();
        listLoader.getGeoList();

        // The default location's key becomes the selected country code, so every startVpn call
        // resets the selection to the default.
        GeoLocation defaultGeo = GeoList.createDefaultGeo(context);
        credentials.setSelectedCountryCode(defaultGeo.getKey());
        // Saved a second time so the default location is stored too.
        credentials.save(context);

        // Assigned before the restart so the service already has this activity class when the
        // connection comes up.
        OpenVpnService.mNotificationActivityClass = AssistantActivity.class;
        VpnController.restart(context, callback);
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

    public static void markFinished() {
        finished = true;
    }

    public static boolean isFinished() {
        return finished;
    }
}
