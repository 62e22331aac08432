/*
 * Keeps assistant flags in a private SharedPreferences file that is opened once, from the
 * application context, when the class loads. WiFiApp.getAppContext must therefore return a context
 * before first use. Each setter writes one boolean with a synchronous commit, and each getter
 * reads it back with its default.
 */
package com.ixvozo.wifiassist.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvozo.wifiassist.WiFiApp;

public class AssistantPrefs {
	public static String PREF_FILE_NAME = "assistant_state.pref";
	public static String KEY_WIFI_DISABLED_BY_ASSISTANT = "is_wifi_disabled_by_assistant";
	public static String KEY_BUBBLE_LEARNING = "bubble_learning";
	public static String KEY_BUBBLE_VPN = "bubble_vpn";
	public static String KEY_BUBBLE_WIFI = "bubble_wifi";
	/**
	 * Static and shared by every caller. It is fixed at class load, so later changes to
	 * PREF_FILE_NAME do not affect it.
	 */
	public static SharedPreferences prefs = WiFiApp.getAppContext()
			.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

	/**
	 * Has the same effect as setWifiDisabledByAssistant(false).
	 */
	public static void clearWifiDisabledByAssistant() {
		prefs.edit().putBoolean(KEY_WIFI_DISABLED_BY_ASSISTANT, false).commit();

	}

	public static void setWifiDisabledByAssistant(boolean value) {
		prefs.edit().putBoolean(KEY_WIFI_DISABLED_BY_ASSISTANT, value).commit();

	}

	public static void setBubbleLearning(boolean value) {
		prefs.edit().putBoolean(KEY_BUBBLE_LEARNING, value).commit();

	}

	/**
	 * Defaults to false when never written, while the three bubble flags default to true.
	 */
	public static boolean isWifiDisabledByAssistant() {
		return prefs.getBoolean(KEY_WIFI_DISABLED_BY_ASSISTANT, false);
	}

	public static void setBubbleVpn(boolean value) {
		prefs.edit().putBoolean(KEY_BUBBLE_VPN, value).commit();

	}

	public static boolean isBubbleLearning() {
		return prefs.getBoolean(KEY_BUBBLE_LEARNING, true);
	}

	public static void setBubbleWifi(boolean value) {
		prefs.edit().putBoolean(KEY_BUBBLE_WIFI, value).commit();

	}
	public static boolean isBubbleVpn() {
		return prefs.getBoolean(KEY_BUBBLE_VPN, true);
	}

	public static boolean isBubbleWifi() {
		return prefs.getBoolean(KEY_BUBBLE_WIFI, true);
	}
}
