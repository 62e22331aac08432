// Stand-in for the AppsFlyer SDK (its static API of the 1.x/2.x releases): keeps what it is given
// and counts starts.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
	public static String appsFlyerKey;
	public static String currencyCode;
	public static String appUserId;
	public static String appId;
	public static boolean collectAndroidId = true;
	public static boolean collectImei = true;
	public static boolean deviceTrackingDisabled;
	public static Context context;
	/** How many times sendTracking started the SDK. */
	public static int starts;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void setCurrencyCode(String currency) {
		currencyCode = currency;
	}

	public static void setCollectAndroidID(boolean collect) {
		collectAndroidId = collect;
	}

	public static void setCollectIMEI(boolean collect) {
		collectImei = collect;
	}

	public static void setDeviceTrackingDisabled(boolean disabled) {
		deviceTrackingDisabled = disabled;
	}

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setAppUserId(String id) {
		appUserId = id;
	}

	/** Starts the SDK for the app. */
	public static synchronized void sendTracking(Context ctx) {
		context = ctx.getApplicationContext();
		starts++;
	}
}
