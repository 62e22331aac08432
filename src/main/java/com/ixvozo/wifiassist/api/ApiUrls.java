/*
 * Builds backend endpoint URLs as plain strings. Each method joins the shared base URL, an action
 * path segment and the device id, and the register and purchase calls add query parameters. Only
 * registerUrl URL-encodes its values (UTF-8), which is why it alone declares
 * UnsupportedEncodingException. The other methods insert their arguments unchanged.
 */
package com.ixvozo.wifiassist.api;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {
	// The system property wifiassist.backend, read once when the class loads, points every URL at another
	// server (e.g. a local stand-in).
	private static final String baseUrl = System.getProperty("wifiassist.backend", "https://wifi-vpn.example/WiFiAssistantBackend/api/v1");

	/**
	 * Reads model, manufacturer and OS release from android.os.Build and encodes each one, so a
	 * space in a model name arrives as "+" in the query. The deviceId path segment is inserted as
	 * given.
	 */
	public static String registerUrl(String deviceId)
			throws UnsupportedEncodingException {
		// device model
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		String osVersion = Build.VERSION.RELEASE;
		return String.format("%s/register/%s?model=%s&manufacturer=%s&osversion=%s", baseUrl, deviceId,
				URLEncoder.encode(model, "UTF-8"), URLEncoder.encode(manufacturer, "UTF-8"), URLEncoder.encode(osVersion, "UTF-8"));
	}

	/**
	 * Has the same query shape as purchaseCancelUrl, differing only in the path segment.
	 * subscriptionId and token go into the query without encoding, so they must already be
	 * URL-safe.
	 */
	public static String purchaseUrl(String deviceId,
			String subscriptionId, String token) {
		return String.format("%s/purchase/%s?subscriptionId=%s&token=%s", baseUrl, deviceId, 
				subscriptionId, token);
	}

	public static String credentialsUrl(String deviceId) {
		return String.format("%s/credentials/%s", baseUrl, deviceId);
	}

	public static String purchaseCancelUrl(String deviceId,
			String subscriptionId, String token) {
		return String.format("%s/purchase_cancel/%s?subscriptionId=%s&token=%s", baseUrl, deviceId,
				subscriptionId, token);
	}

	public static String usageUrl(String deviceId) {
		return String.format("%s/usage/%s", baseUrl, deviceId);
	}

	public static String registerVpnUseUrl(String deviceId) {
		return String.format("%s/register_vpn_use/%s", baseUrl, deviceId);
	}

	public static String requestVpnUsesUrl(String deviceId) {
		return String.format("%s/request_vpn_uses/%s", baseUrl, deviceId);
	}

	public static String eventUrl(String deviceId) {
		return String.format("%s/event/%s", baseUrl, deviceId);
	}

	public static String submitLocationUrl(String deviceId) {
		return String.format("%s/submit_location/%s", baseUrl, deviceId);
	}

	public static String wifiSettingsUrl(String deviceId) {
		return String.format("%s/wifi_settings/%s", baseUrl, deviceId);
	}

	public static String toolkitUrl(String deviceId) {
		return String.format("%s/toolkit/%s", baseUrl, deviceId);
	}

	public static String consumptionUrl(String deviceId) {
		return String.format("%s/consumption/%s", baseUrl, deviceId);
	}

}
