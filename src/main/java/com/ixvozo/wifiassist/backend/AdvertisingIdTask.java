/*
 * Reads the limit-ad-tracking flag from Google Play services on a background thread and passes it
 * to AppsFlyerInit.initIfNeeded on the main thread. doInBackground delegates to
 * computeInBackground, which calls fetchLimitAdTracking, and onPostExecute delegates to onResult,
 * so a subclass can replace either half.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.util.AppsFlyerInit;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Object, Void, Boolean> {

	/**
	 * Passed on to AppsFlyerInit. The advertising-info lookup itself uses WiFiApp.getAppContext()
	 * instead.
	 */
	Context context;

	public AdvertisingIdTask(Context context) {
		this.context = context;

	}

	protected Boolean computeInBackground(Object... params) {
		return fetchLimitAdTracking();

	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return computeInBackground(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);

	}

	protected void onResult(Boolean result) {

		AppsFlyerInit.initIfNeeded(context, result);

	}

	// Returns false when the advertising info can't be read.
	public boolean fetchLimitAdTracking() {
		AdvertisingIdClient.Info adInfo = null;
		boolean limitAdTracking = false;

		try {
			// getAdvertisingIdInfo blocks while it talks to Play services, which is why it is
			// reached only from doInBackground.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WiFiApp
					.getAppContext());
			adInfo.getId();

			limitAdTracking = adInfo.isLimitAdTrackingEnabled();

		} catch (IOException e) {
		} catch (GooglePlayServicesNotAvailableException e) {
		} catch (IllegalStateException e) {
		} catch (GooglePlayServicesRepairableException e) {
		}

		return limitAdTracking;
	}

}
