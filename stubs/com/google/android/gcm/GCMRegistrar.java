// Stand-in for the GCM client library: registration makes a registration id and hands it to the
// app's GCMBaseIntentService subclass (found in the manifest) with the REGISTRATION action; that
// service keeps it (preferences "gcm") and calls its onRegistered callback.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/** Pushes need API 8. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("API " + Build.VERSION.SDK_INT + " has no push");
	}

	/** The app must declare a GCMBaseIntentService subclass. */
	public static void checkManifest(Context context) {
		service(context);
	}

	public static boolean isRegistered(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", "").length() > 0;
	}

	public static void register(Context context, String senderId) {
		Intent intent = new Intent(REGISTRATION);
		intent.setClassName(context, service(context));
		intent.putExtra("registration_id", senderId + ":" + UUID.randomUUID());
		context.startService(intent);
	}

	static void store(Context context, String registrationId) {
		context.getSharedPreferences("gcm", Context.MODE_PRIVATE).edit().putString("registration_id", registrationId).commit();
	}

	private static String service(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES).services;
			if (services != null) {
				for (ServiceInfo info : services) {
					if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(info.name)))
						return info.name;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (ClassNotFoundException e) {
		}
		throw new IllegalStateException("no GCMBaseIntentService declared in the manifest");
	}
}
