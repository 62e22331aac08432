package com.ixvozo.toolkit.logging;

import android.util.Log;

/**
 * Writes the toolkit's errors to the log.
 */
public class ErrorReporter {

	static final String TAG = "Toolkit";

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * Logs where an unexpected path was reached.
	 */
	public static void logTrace() {
		Log.w(TAG, "unexpected path", new Throwable());
	}
}
