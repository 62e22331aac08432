/*
 * Posts the stored System_DeviceID to the VPN-uses endpoint in the background and parses the reply
 * as a JSON array. On the main thread it reports a status code and the array to a
 * JsonArrayCallback. Code 0 means the array was parsed, and -1 means there was no device ID or an
 * exception was thrown.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.api.ApiUrls;

import org.json.JSONArray;

public class FetchJsonArrayTask extends
		AsyncTask<Void, Void, Integer> {
	Context context;
	SharedPreferences prefs;

	JsonArrayCallback callback;
	/**
	 * Null until parsing succeeds, so the callback receives null along with code -1.
	 */
	JSONArray result; 
	

	public FetchJsonArrayTask(JsonArrayCallback callback, 
			Context context) {
		this.context = context;

		this.prefs = this.context.getApplicationContext()
				.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE);

		
		this.callback = callback;
	}

	protected Integer fetchArray(Void... params) {
		String deviceId = null;

		deviceId = prefs.getString("System_DeviceID", null);
		if (deviceId != null) {
			try {

				String text = ApiClient
						.post(ApiUrls.requestVpnUsesUrl(deviceId));

				this.result = new JSONArray(text);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else
			return -1;

		return 0;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		return fetchArray(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		onArrayFetched(result);

	}

	protected void onArrayFetched(Integer result) {
		// Runs for both codes, so callback must be non-null. Here result is the Integer code and
		// this.result is the array.
		callback.onArrayResult(result, this.result);
	}
}
