/*
 * Sends a cancel request for each purchase token of one product, using the stored System_DeviceID,
 * in the background. It reports 0 or -1 to a SubmitCallback on the main thread.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.api.ApiUrls;

public class SubmitDataTask extends AsyncTask<String, Void, Integer> {
    Context context;
    SharedPreferences prefs;
    String productId;
    SubmitCallback callback;

    public SubmitDataTask(SubmitCallback callback, Context context,
        String productId) {
        this.context = context;

        this.prefs = this.context.getApplicationContext()
            .getSharedPreferences("backend-prefs", Context.MODE_PRIVATE);

        this.productId = productId;
        this.callback = callback;
    }

    protected Integer submitData(String... tokens) {
    	
        String deviceId = null;

        deviceId = prefs.getString("System_DeviceID", null);
        
        if (deviceId != null) {
        	
        	// Requests are GETs sent in token order. The first exception returns -1 and skips the
        	// rest, while earlier cancels have already gone out. An empty token list gives 0.
        	for (String token : tokens) {
    			try {
    				ApiClient.get(ApiUrls
    					.purchaseCancelUrl(deviceId, productId, token));
    			} catch (Exception e) {
    				e.printStackTrace();
    				return -1;
    			}
    		}
        	

        } else return -1;
        return 0;
   }

    @Override
    protected Integer doInBackground(String... tokens) {
        return submitData(tokens);
    }

    @Override
    protected void onPostExecute(Integer result) {
    
        super.onPostExecute(result);
        // Called for every result, so callback must be non-null.
        callback.onSubmitResult(result);

    }
}
