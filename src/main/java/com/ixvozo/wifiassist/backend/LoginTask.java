/*
 * Makes sure the device has backend credentials and then starts the VPN, all inside a background
 * task. Stored credentials are used when they are complete. Otherwise the Android ID is saved as
 * System_DeviceID and registered, with a credentials fetch as the fallback when registration
 * returns a non-zero ret_code. Everything is written to the shared backend-prefs file that the
 * other backend tasks read. On the main thread, a failure goes to the VPN listener and a success
 * goes to analytics, unless a LoginCallback was set; the callback then receives the result and
 * also suppresses the VPN start.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.api.ApiUrls;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.sdk.vpn.connection.ConnectionState;
import com.sdk.vpn.connection.VpnActivityCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, String, Integer> {

	private static final String TAG = "LoginTask";

	/**
	 * Filled from prefs or from the backend reply, then passed to VpnLauncher.startVpn.
	 */
	private String providerDeviceId = null;
	private String providerDevicePassword = null;
    private Context context;
    private SharedPreferences prefs;
    
    /**
     * Set to true by setCallback. It skips the VPN start and sends the result to callback instead
     * of triggering the analytics upload.
     */
    private boolean hasCallback = false;
    private LoginCallback callback = null;

    private VpnActivityCallback listener;


    /**
     * True only when UserID, DeviceID, provider_device_id and provider_device_password are all
     * stored. System_DeviceID is not part of the test.
     */
    public static boolean hasCredentials(Context context) {
    	SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("backend-prefs", Context.MODE_PRIVATE);

        prefs.getString("System_DeviceID", null);
        String userId = prefs.getString("UserID", null);
        String deviceId = prefs.getString("DeviceID", null);
    	String providerDeviceId = null;
    	String providerDevicePassword = null;
    	
    	providerDeviceId = prefs.getString("provider_device_id", null);      
        providerDevicePassword = prefs.getString("provider_device_password", null);
        
        return deviceId != null && userId != null && providerDeviceId != null && providerDevicePassword != null;
    }
    
    public LoginTask(Context context, VpnActivityCallback listener) {

        this.context = context;
        this.listener = listener;
        this.prefs = this.context.getApplicationContext()
            .getSharedPreferences("backend-prefs", Context.MODE_PRIVATE);
        
        this.hasCallback = false;
    }

    protected Integer loginInBackground(Void... params) {
      

        // With complete stored credentials the provider pair is read back from prefs. Otherwise
        // registerDevice obtains and stores a new set and fills the same two fields.
        if (hasCredentials(context)) {

        	providerDeviceId = prefs.getString("provider_device_id", null);      
        	providerDevicePassword = prefs.getString("provider_device_password", null);    	
        	// refreshCredentials runs only if either value reads back null here. If that refresh
        	// fails, the task ends with -1.
        	if ((providerDeviceId == null || providerDevicePassword == null) && !refreshCredentials()) {
	            publishProgress("Failed to fetch credentials");
	            return -1;
	        }

        } else if (!registerDevice()) {
            publishProgress("Failed to register on backend");
            return -1;
        }
        
        
        // When a callback is set, the task stops after preparing credentials and does not start
        // the VPN.
        if (!hasCallback) {
                 		

        VpnLauncher.startVpn(providerDeviceId, providerDevicePassword, context, listener);

        }

        return 0;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loginInBackground(params);
    }

    
    /**
     * Call before execute(). loginInBackground reads hasCallback on the worker thread, so a later
     * call may come too late to stop the VPN start.
     */
    public void setCallback(LoginCallback callback) {
    	this.hasCallback = true;
    	this.callback = callback;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    
        super.onPostExecute(result);

        // The listener may be null. Only failures are reported to it, as CONNECTIONFAILED.
        if ((result == -1) && (listener != null))
        	listener.onState(ConnectionState.CONNECTIONFAILED);

        // Success without a callback uploads the current network to analytics.
        if ((result == 0) && (!hasCallback)) {
        	
        	AnalyticsUploader.uploadNetwork(context, AssistantService.getCurrentNetwork(context));
        }

        
        if (hasCallback && (callback != null))
        	callback.onLoginResult(result);
        
       
    }

    @Override
    protected void onProgressUpdate(String... values) {
    	        	
    	 super.onProgressUpdate(values);

    }

    /**
     * registerFreshSystemDeviceId always returns true, so the outcome is decided by
     * registerFreshDevice.
     */
    public boolean registerDevice() {

        SharedPreferences.Editor editor = prefs.edit();

        if (registerFreshSystemDeviceId(prefs, editor)) {
        	
            if (registerFreshDevice(editor)) {
            	return true;
            	
            }
        }

        return false;

    }

    // Stores the Android ID as the system device ID.
    private boolean registerFreshSystemDeviceId(SharedPreferences prefs, SharedPreferences.Editor editor) {
        String register_id = Settings.Secure
            .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        editor.putString("System_DeviceID", register_id);
        // commit() writes synchronously, so registerFreshDevice can read the ID back from prefs
        // straight after.
        editor.commit();

        return true;

    }

    /**
     * Posts System_DeviceID to the register endpoint. ret_code 0 stores the four returned values
     * and returns true. Any other ret_code falls back to refreshCredentials. A null reply, or a
     * caught encoding or JSON error, returns false.
     */
    private boolean registerFreshDevice(SharedPreferences.Editor editor) {
        String register_id = prefs.getString("System_DeviceID", null);
 
        try {

			String text = ApiClient.post(ApiUrls
					.registerUrl(register_id));

			if (text != null) {

                JSONObject json = new JSONObject(text);

                // getInt and getString throw JSONException when a key is missing, and the catch
                // below turns that into false.
                if (json.getInt("ret_code") == 0) {

                    String userID = json.getString("UserID");
                    String deviceID = json.getString("DeviceID");
                    
                    providerDeviceId = json.getString("provider_device_id");
                    providerDevicePassword = json.getString("provider_device_password");

                    editor.putString("UserID", userID);
                    editor.putString("DeviceID", deviceID);
                    
                    editor.putString("provider_device_id", providerDeviceId);
                    editor.putString("provider_device_password", providerDevicePassword);
                    editor.commit();

                    return true;

                
                } else {
                    return refreshCredentials();
                }

            }

        } catch (UnsupportedEncodingException e) {
        	Log.e(TAG,e.getLocalizedMessage());
        } catch (JSONException e) {
        	Log.e(TAG,e.getLocalizedMessage());
        }
        return false;

    }

    /**
     * Fetches credentials for the stored System_DeviceID with a GET. On ret_code 0 it stores all
     * four values and returns true.
     */
    public boolean refreshCredentials() {
    
        SharedPreferences.Editor editor = prefs.edit();
        String deviceId = null;

        deviceId = prefs.getString("System_DeviceID", null);

        try {

			String text = ApiClient
					.get(ApiUrls.credentialsUrl(deviceId));

			// A null reply or a non-zero ret_code removes System_DeviceID. The fetch and purchase
			// tasks then return -1 until registerFreshSystemDeviceId stores it again.
			if (text == null) {

                editor.remove("System_DeviceID");
                editor.commit();
            } else {
                JSONObject json = new JSONObject(text);

                if (json.getInt("ret_code") == 0) {

                    String userID = json.getString("UserID");
                    String deviceID = json.getString("DeviceID");
                    
                    providerDeviceId = json.getString("provider_device_id");
                    providerDevicePassword = json.getString("provider_device_password");

                    editor.putString("UserID", userID);
                    editor.putString("DeviceID", deviceID);
                    
                    editor.putString("provider_device_id", providerDeviceId);
                    editor.putString("provider_device_password", providerDevicePassword);

                    editor.commit();
                    return true;

                } else {
                    editor.remove("System_DeviceID");
                    editor.commit();
                }
            }

        } catch (JSONException e) {
        	Log.e(TAG,e.getLocalizedMessage());
        }

        return false;
    }
}
