package com.ixvozo.toolkit.region;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvozo.toolkit.logging.ErrorReporter;

/**
 * 
 * Country specific checks: stops the service in unsupported countries and detects China.
 * 
 *
 */
public class CountryBlocker {
	

	public static final String COUNTRY_CODE_CHINA = "cn"; // ISO 3166 country code for China
	
	public static void scheduleCountryCheck(Service service) {	
		try {
			Handler h = new Handler(Looper.getMainLooper());			
			// Posted to the main looper, so the task runs on the UI thread 5000 ms after this call
			// instead of during the caller's own work.
			h.postDelayed(new CountryCheckTask(service), 5000L); // check the users country in 5 seconds			
		} catch (Exception e) {
			ErrorReporter.logException(e);
		}
	}
	
	/**
	 *  Shows a notice, stops the service and kills the process when the network country
	 *  is one of the unsupported ones.
	 */
	static void enforceCountryBlock(final Service service) {
		// Codes must stay lowercase: the match is an exact equals against the lowercased network
		// ISO code.
		String[] AS_BLOCKED_COUNTRIES = {"cu", "ir", "kp", "sy", "sd"};
		
		String countryCode = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here leaves countryCode null, and nothing is blocked.
			countryCode = telephonyManager.getNetworkCountryIso().toLowerCase();
		} catch (Exception e) {
			ErrorReporter.logError("Fail on starting TelephonyManager. Error: " + e.getMessage());
		}

		// A null or empty code, such as when no network country is reported, never blocks.
		if (!TextUtils.isEmpty(countryCode)) {
			for (int i = 0; i < AS_BLOCKED_COUNTRIES.length; i++) {
				if (countryCode.equals(AS_BLOCKED_COUNTRIES[i])) {
					Context context = service.getApplicationContext();
					Toast.makeText(context,
							"Shieldly Mobile Security is not supported in the following countries:\nCuba, Iran, North Korea, Sudan, and Syria.",
							Toast.LENGTH_LONG).show();
					try {
						// Stops the service and kills this app's own process 1000 ms later, leaving the
						// main looper free to show the notice first.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							public void run() {
								service.stopSelf();
								Process.killProcess(Process.myPid());
							}
						}, 1000);
					} catch (Exception e) {
						ErrorReporter.logException(e);
					}
					break;
				}
			}
		}
	}

	/**
	 * Checks if the device is located in China, based on the network country code.
	 */
	public static boolean isInChina(Context context) {
		boolean inChina = false;		
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here makes the method return false.
			String countryCode = telephonyManager.getNetworkCountryIso().toLowerCase();
			if(!TextUtils.isEmpty(countryCode)) {
				// Only an exact "cn" counts.
				inChina = COUNTRY_CODE_CHINA.equals(countryCode);
			}		
		} catch (Exception e) {
			// Any failure is treated as not being in China.
			ErrorReporter.logException(e);
		}
		return inChina;
	}	
	
}
