/*
 * Fetches the device's usage record from the backend in the background and passes the result code
 * and parsed fields to a UsageListener on the UI thread. The device id comes from the
 * backend-prefs preferences. The fields start at defaults (not upgraded, renewable, no usage
 * array, duration -1) and a ret_code 0 reply overwrites them. fetchUsage computes the code and
 * fills the fields, and deliverResult reads them once doInBackground has finished.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.api.ApiUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageUpdateTask extends AsyncTask<Void, Void, Integer> {

    private Context context;
    private boolean upgraded;
    private boolean renewable;
    private JSONArray subscriberUsage;
    private int duration;
    private SharedPreferences prefs;

    private UsageListener listener;

    public UsageUpdateTask(Context context, UsageListener listener) {
        upgraded = false;
        renewable = true;
        subscriberUsage = null;
        duration = -1;
        this.context = context;
        prefs = this.context.getSharedPreferences("backend-prefs",
                Context.MODE_PRIVATE);
        this.listener = listener;
    }

    protected Integer fetchUsage(Void... params) {
        int returnCode = 0;

        String deviceId = prefs.getString("System_DeviceID", null);
        // Without a stored device id no request is made, and 0 is returned with the default
        // fields.
        if (deviceId == null) {
            upgraded = false;
            renewable = true;
            subscriberUsage = null;
            duration = -1;
            return returnCode;
        }
        try {
            String response = ApiClient.fetchText(ApiUrls.usageUrl(deviceId));
            if (null == response) {
                // A null response gives -1 and leaves the fields untouched.
                return -1;
            } else {
                JSONObject jsonBody;
                jsonBody = new JSONObject(response);
                returnCode = jsonBody.getInt("ret_code");
                switch (returnCode) {
                    case 0:
                        upgraded = jsonBody.getBoolean("upgrd");
                        // renewable holds the inverse of the JSON flag: a reply with renewable
                        // true sets it to false.
                        renewable = !jsonBody.getBoolean("renewable");
                        subscriberUsage = jsonBody
                                .getJSONArray("subscriber_usage");
                        duration = jsonBody.getInt("duration");
                        returnCode = 0;
                        break;

                    // Code 1002 is reported as 0 but keeps the default fields; any other code is
                    // returned unchanged.
                    case 1002:
                        returnCode = 0;
                        break;
                }
            }
        } catch (JSONException e) {
            Log.e("UpdateUsageTask", e.getLocalizedMessage());
            // A parse failure reports -1. Fields read before the failing key keep their new
            // values; e.g. when upgrd is present and renewable is missing, upgraded is still
            // updated.
            returnCode = -1;
        }

        return returnCode;
    }

    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        listener.onUsageUpdated(result, subscriberUsage, upgraded, renewable, duration);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return fetchUsage(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        deliverResult(result);
    }
}
