/*
 * Forwards analytics to AnalyticsReporter in three forms. A plain action carries just a name. A
 * timed event joins name and value into one event name and sends the current time as its label. A
 * daily event is tagged with the device id and the day's date as custom dimensions.
 */
package com.ixvozo.wifiassist.util;

import android.content.Context;

import com.ixvozo.toolkit.analytics.AnalyticsReporter;
import com.ixvozo.toolkit.uid.UidProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
    static boolean enabled = true;
    static String TAG = "GAWrapper";

	public static void trackEvent(Context context, String name) {
		if (enabled) {
		}
		AnalyticsReporter.trackAction(context,name); 
	}
	
	public static void trackTimedEvent(Context context, String category, String name, String value, Long label) {
				if (enabled) {
				}
				// the current time is sent as the event label
				long now = System.currentTimeMillis();
				// For name "scan" and value "ok", the event name is "scan_ok" and the label is the
				// millisecond clock as a string. The label argument is passed in the next
				// position.
				AnalyticsReporter.trackEvent(context, category, name+"_"+value, now+"", label); 
	}
	
	public static void trackDailyEvent(Context context, String category, String eventName, String value, Long label) {
		Map<Integer, String> dimensions = new HashMap<Integer, String>();
		Map<Integer, Float> metrics = new HashMap<Integer, Float>();
		
		UidProvider uidProvider = new UidProvider(context);
		String deviceId =  uidProvider.getUid();
		
		// Formats the date in the device's default time zone, so the date dimension follows local
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");		
		String date = sdf.format(new Date());
		
		if (enabled) {
		}
		
		// Without a device id the event is dropped and nothing is reported.
		if(deviceId != null) { // if we still can't get device id give up
			// Dimension 1 holds the id with dashes turned into underscores, and dimension 2 holds
			// the date. The metrics map is sent empty.
			dimensions.put(1, deviceId.replace("-", "_"));
			dimensions.put(2, date);
			
			AnalyticsReporter.trackEventWithDimensions(context, category, eventName, value, label, dimensions, metrics);
		}
	}
}
