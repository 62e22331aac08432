/*
 * Writes debug log lines only while enabled is set. Calls with a null tag or text are skipped.
 */
package com.ixvozo.wifiassist.util;

import android.util.Log;

import java.util.Random;

public class Logger {
	static boolean enabled = false;
	
	static Random random = new Random();

	public static void log(String tag, String text) {
		if (enabled) {
			if (text != null) {
				if (tag != null)
					Log.d(tag, text);
				}
		}
	}
}
