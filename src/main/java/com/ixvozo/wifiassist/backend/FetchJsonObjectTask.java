/*
 * Posts the stored System_DeviceID to the consumption endpoint off the main thread and parses the
 * reply as a JSON object for a JsonCallback. Unlike the array task, the callback fires only on
 * code 0, so it never hears about a failure.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.api.ApiUrls;

import org.json.JSONObject;

public class FetchJsonObjectTask extends
		AsyncTask<Void, Void, Integer> {
	Context context;
	SharedPreferences prefs;

	JsonCallback callback;
	JSONObject result;

    public FetchJsonObjectTask(JsonCallback callback, 
			Context context) {
		this.context = context;

		this.prefs = this.context.getApplicationContext()
				.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE);

		this.callback = callback;

	}

	protected Integer fetchConsumption(Void... params) {
		String deviceId = null;

		deviceId = prefs.getString("System_DeviceID", null);
		if (deviceId != null) {
			try {

				String text = ApiClient
						.post(ApiUrls.consumptionUrl(deviceId));
				// A null reply leaves result null but still returns 0, so the callback can receive
				// code 0 with a null object.
				if (text != null) {
					result = new JSONObject(text);
				}
				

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
		return fetchConsumption(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if (result == 0)
			callback.onJsonFetched(result, this.result);

	}

}
