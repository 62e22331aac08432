/*
 * Reads the app's screen density in dpi and the pixel height of an activity's content area.
 * ViewAnimator uses that height as its expand target.
 */
package com.ixvozo.wifiassist.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.ixvozo.wifiassist.WiFiApp;

public class DisplayUtils {
	
	public static float getScreenDensity() {
		DisplayMetrics displayMetrics = WiFiApp.getAppContext().getResources().getDisplayMetrics();
		// densityDpi is an int bucket such as 480, returned here widened to float.
		return displayMetrics.densityDpi;
	}
	
	public static int getContentHeight(Activity activity) {
		// The content view reports a height of 0 until it has been laid out.
		return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
	}
}
