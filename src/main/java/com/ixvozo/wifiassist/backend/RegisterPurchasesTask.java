/*
 * Posts each purchase token for one product, together with the stored System_DeviceID, to the
 * purchase endpoint in the background. It reports 0 or -1 to a PurchaseCallback on the main
 * thread.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.api.ApiUrls;

public class RegisterPurchasesTask extends AsyncTask<String, Void, Integer> {

	private static final String TAG = "RegisterPurchasesTask";

	Context context;
	SharedPreferences prefs;
	String productId;
	PurchaseCallback callback;

	public RegisterPurchasesTask(Context context, String productId,
			PurchaseCallback callback) {
		this.context = context;

		this.prefs = this.context.getApplicationContext()
				.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE);

		this.productId = productId;
		this.callback = callback;
	}

	/**
	 * Tokens are posted in order. The first exception returns -1 at once, so earlier tokens are
	 * already posted and later ones are never sent. No tokens gives 0 without any request, and a
	 * missing device ID gives -1.
	 */
	protected Integer registerPurchases(String... tokens) {
		String deviceId = null;

		deviceId = prefs.getString("System_DeviceID", null);
		if (deviceId != null) {

				for (String token : tokens) {
					try {
						ApiClient.post(ApiUrls
							.purchaseUrl(deviceId, productId, token));
					} catch (Exception e) {
						Log.e(TAG, e.getLocalizedMessage());
						return -1;
					}
				}


		} else
			return -1;
		return 0;
	}

	@Override
	protected Integer doInBackground(String... tokens) {
		return registerPurchases(tokens);
	}

	@Override
	protected void onPostExecute(Integer result) {

		super.onPostExecute(result);
		onRegisterFinished(result);

	}

	protected void onRegisterFinished(Integer result) {
		// Runs for both codes, so callback must be non-null.
		callback.onRegisterResult(result);
	}
}
