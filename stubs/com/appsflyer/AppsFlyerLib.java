// Stand-in for the AppsFlyer SDK: keeps what it is given and counts starts.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
	public static String devKey;
	public static String currencyCode;
	public static String appUserId;
	public static String customerUserId;
	/** Options given by a(boolean), b(boolean), c(boolean). */
	public static boolean optionA, optionB, optionC;
	public static Context context;
	/** How many times a(Context) started the SDK. */
	public static int starts;

	public static void c(String key) {
		devKey = key;
	}

	public static void e(String currency) {
		currencyCode = currency;
	}

	public static void a(boolean value) {
		optionA = value;
	}

	public static void b(boolean value) {
		optionB = value;
	}

	public static void c(boolean value) {
		optionC = value;
	}

	public static void d(String id) {
		appUserId = id;
	}

	public static void b(String id) {
		customerUserId = id;
	}

	/** Starts the SDK for the app. */
	public static synchronized void a(Context ctx) {
		context = ctx.getApplicationContext();
		starts++;
	}
}
