/*
 * Opens the app's SQLite store through WifiAssistOpenHelper, which creates or upgrades the tables
 * first, and gives the current time in epoch milliseconds.
 */
package com.ixvozo.wifiassist.storage;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class DbUtils {
	public static WifiDatabase openLogStore(Context context) {

		WifiAssistOpenHelper wifiOpenHelper = new WifiAssistOpenHelper(context);
		return new WifiDatabase(wifiOpenHelper.getWritableDatabase());
	}

	public static long currentTimeMillis() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		return calendar.getTimeInMillis();
	}

}
