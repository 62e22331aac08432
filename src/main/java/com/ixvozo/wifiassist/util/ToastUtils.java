package com.ixvozo.wifiassist.util;

import android.content.Context;
import android.widget.Toast;

/** An utility class for text toasts */
public class ToastUtils {
	
	public static void showToast(Context context, String textToShow) {
		// Must be called on a thread with a Looper, normally the main thread.
		Toast.makeText(context, textToShow, Toast.LENGTH_SHORT).show();
	}

}
