package com.ixvozo.wifiassist.analytics;

import android.content.Context;
import android.text.format.DateUtils;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.api.ApiClient;
import com.ixvozo.wifiassist.storage.AnalyticsEntry;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUploadTask implements Runnable
{	
	Context context;
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void run()
	{	
		// Drains the queue while it is not empty and a current network exists.
		WifiDatabase db = DbUtils.openLogStore(context);
		boolean failed = false;
		//get and post events
	    while (db.countAnalyticsTemp() > 0 && AssistantService.getCurrentNetwork(context) != null)
	    {
	    	// Popping removes the entry first, so a failed post has to re-add it.
	    	AnalyticsEntry entry = db.popAnalyticsEntry();
	    	if (entry == null)
	    		break;
	    	//drop entries older than a week
    		if (entry.timestamp < DbUtils.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS)
    			continue;
	    	try {
				ApiClient.post(new JSONObject(entry.body), entry.url);
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that is not valid JSON is dropped for good.
				continue;
			} catch (Exception e) {
				//keep the entry for a later attempt
				e.printStackTrace();
				// Re-added with its original timestamp so the week limit still counts from
				// creation; the loop then stops until the next start.
				db.addAnalyticsTemp(entry.url, entry.body, entry.timestamp);
				failed = true;
				break;
			}
	    }
	    // Cleared under startUploadThread's lock so the next call can start a fresh thread. An entry
	    // queued after the loop's last check found this thread still set, so it is picked up here.
	    synchronized ("AnalyticsUploader") {
	    	AnalyticsUploader.uploadThread = null;
	    }
	    if (!failed && db.countAnalyticsTemp() > 0 && AssistantService.getCurrentNetwork(context) != null)
	    	AnalyticsUploader.startUploadThread(context);
	    db.close();
	}
}
