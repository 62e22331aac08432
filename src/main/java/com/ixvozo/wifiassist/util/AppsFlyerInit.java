/*
 * Configures the AppsFlyer SDK with the device's uid as both app id and user id and sends
 * tracking. A SharedPreferences flag records whether this has already happened. initIfNeeded
 * checks that flag through isAppsFlyerInitialized, and the flag is only stored once UidProvider
 * returns an id. Until then, each initIfNeeded call configures the SDK and sends tracking again.
 */
package com.ixvozo.wifiassist.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.ixvozo.toolkit.uid.UidProvider;
import com.ixvozo.wifiassist.WiFiApp;

public class AppsFlyerInit {

	public static String deviceId = null;
	public static String PREFS_NAME = "appsflyer.pref";
	public static String INIT_KEY   = "is_appsflyer_init";
	public static String DEVICE_ID_KEY = "is_device_id";
	public static boolean initialized = false;
	
	public static int retryCount = 0;

	public static void initAppsFlyer(Context context) {
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.setCurrencyCode("USD");
		AppsFlyerLib.setCollectIMEI(false);
		AppsFlyerLib.setCollectAndroidID(false);

		// Caches the id in the static field, which holds the fixed fallback string when no uid
		// exists.
		deviceId = getDeviceId(context);

		AppsFlyerLib.setAppId(deviceId);
		AppsFlyerLib.setAppUserId(deviceId);
	}
	
	public static void initIfNeeded(Context context, boolean isPremium) {
		if (!isAppsFlyerInitialized()) {
			initAppsFlyer(context);

			// Device tracking is disabled for callers that pass isPremium as false.
			if (!isPremium)
				AppsFlyerLib.setDeviceTrackingDisabled(true);

			AppsFlyerLib.sendTracking(context);
			
			// stores the init flag once a device id is available
			isAppsFlyerInitialized();
		}
	}
	
	public static boolean isDeviceIdAvailable() {
		UidProvider uidProvider = new UidProvider(WiFiApp.getAppContext());
		String id =  uidProvider.getUid();
		if(id != null) {
			return true;
		}
		return false;
		
	}
	
	public static String getDeviceId(Context context) {
		UidProvider uidProvider = new UidProvider(context);
		String id =  uidProvider.getUid();
		
		if(id != null) {
			// Dashes become underscores, matching the form AnalyticsTracker sends.
			return id.replace("-", "_");
		}
		return "device_id_not_returned_by_AVG_Toolkit";
	}

	/**
	 * Returns the flag as it was read before any write. The call that first stores true still
	 * returns false, so callers see true only from the next call on.
	 */
	public static boolean isAppsFlyerInitialized() {
		final SharedPreferences p = WiFiApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean isInit = p.getBoolean(DEVICE_ID_KEY, false);
		// remember the init once a device id can be obtained
		if(!isInit && isDeviceIdAvailable()) {
			final SharedPreferences.Editor editor = p.edit();
			editor.putBoolean(DEVICE_ID_KEY, true); 
			// commit writes synchronously, so the flag is on disk before this method returns.
			editor.commit();
		}
		return isInit;
	}
}
