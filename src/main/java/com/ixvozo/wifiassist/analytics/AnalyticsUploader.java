/*
 * Queues analytics reports for the backend and starts their delivery. Each upload method builds a
 * JSON body and reads the device id from the backend-prefs preferences. It then stores the body,
 * its endpoint URL and a timestamp in the log store's temporary analytics queue and calls
 * startUploadThread. A single background thread running the shared EventUploadTask drains that
 * queue. If no device id is stored, nothing is queued and no thread is started.
 */
package com.ixvozo.wifiassist.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.ixvozo.wifiassist.api.ApiUrls;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUploader extends BroadcastReceiver
{
	/**
	 * Non-null while a drain thread is running. EventUploadTask sets it back to null when it
	 * finishes, which lets the next call start a new thread.
	 */
	public static Thread uploadThread = null;
	/**
	 * Every thread reuses this one task instance, so its context is replaced on each start.
	 */
	public static EventUploadTask uploadTask = new EventUploadTask();
	
	/**
	 * Queues a VPN-use report holding the key's SSID and its string form. A null key queues
	 * nothing.
	 */
	public static void uploadNetwork(Context context, WifiNetworkKey key)
	{
		WifiDatabase db = DbUtils.openLogStore(context);
		JSONObject obj = new JSONObject();
		if (key == null)
		{
			db.close();
			return;
		}
		String ssid = key.getSsid();
		String wifiConfiguration = key.toString();
		try {
			obj.put("SSID", ssid);
			obj.put("WIFIConfiguration", wifiConfiguration);
		} catch (JSONException e) {
			e.printStackTrace();
			db.close();
			return;
		}
		// The device id forms part of the endpoint URL, so with none stored the report is dropped
		// instead of being queued.
		String udid = context.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("System_DeviceID", null);
		if (udid == null)
		{
			db.close();
			return;
		}
		// The queue row keeps the creation time, which the upload task uses to skip rows older
		// than a week.
		db.addAnalyticsTemp(ApiUrls.registerVpnUseUrl(udid), obj.toString(), DbUtils.currentTimeMillis());
		db.close();
		
		startUploadThread(context);
		db.close();
	}
	
	/**
	 * Works like uploadNetwork but sends to the Wi-Fi settings endpoint and adds both automation
	 * flags. JSONObject.put with a null value removes the key, so a null flag is simply left out
	 * of the body.
	 */
	public static void uploadNetworkSettings(Context context, WifiNetworkKey key, 
			Boolean wifiAutomation, Boolean vpnAutomation)
	{
		WifiDatabase db = DbUtils.openLogStore(context);
		JSONObject obj = new JSONObject();
		if (key == null)
		{
			db.close();
			return;
		}
		String ssid = key.getSsid();
		String wifiConfiguration = key.toString();
		try {
			obj.put("SSID", ssid);
			obj.put("WIFIConfiguration", wifiConfiguration);
			obj.put("VPNAutomation", vpnAutomation);
			obj.put("WIFIAutomation", wifiAutomation);
		} catch (JSONException e) {
			e.printStackTrace();
			db.close();
			return;
		}
		String udid = context.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("System_DeviceID", null);
		if (udid == null)
		{
			db.close();
			return;
		}
		db.addAnalyticsTemp(ApiUrls.wifiSettingsUrl(udid), obj.toString(), DbUtils.currentTimeMillis());
		db.close();
		
		startUploadThread(context);
		db.close();
	}
	
	/**
	 * Queues a report linking the network key to the given cell id and location. The key must not
	 * be null, because its SSID is read first.
	 */
	public static void uploadCellInfo(Context context, WifiNetworkKey key, String cellId, CellLocation location)
	{
		WifiDatabase db = DbUtils.openLogStore(context);
		JSONObject obj = new JSONObject();
		try {
			obj.put("SSID", key.getSsid());
			obj.put("WIFIConfiguration", key.toString());
			obj.put("CellID", cellId);
			//if we have a gsm cell, send its LAC and CID and PSC
			if (location instanceof GsmCellLocation)
			{
				GsmCellLocation gcl = (GsmCellLocation)location;
				obj.put("Type", 0);
				obj.put("GSM_Cid", gcl.getCid());
				obj.put("GSM_Lac", gcl.getLac());
				obj.put("GSM_Psc", gcl.getPsc());
			}
			//if we have a cdma cell, send its related stuff
			if (location instanceof CdmaCellLocation)
			{
				CdmaCellLocation ccl = (CdmaCellLocation)location;
				obj.put("Type", 1);
				obj.put("CDMA_BaseStationID", ccl.getBaseStationId());
				obj.put("CDMA_BaseStationLat", ccl.getBaseStationLatitude());
				obj.put("CDMA_BaseStationLon", ccl.getBaseStationLongitude());
				obj.put("CDMA_SystemID", ccl.getSystemId());
				obj.put("CDMA_NetworkID", ccl.getNetworkId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			db.close();
			return;
		}
		String udid = context.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("System_DeviceID", null);
		if (udid == null)
		{
			db.close();
			return;
		}
		db.addAnalyticsTemp(ApiUrls.submitLocationUrl(udid), obj.toString(), DbUtils.currentTimeMillis());
		db.close();
		startUploadThread(context);
	}
	
	public static void uploadId(Context context, String id)
	{
		WifiDatabase db = DbUtils.openLogStore(context);
		String udid = context.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("System_DeviceID", null);
		if (udid == null)
		{
			db.close();
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("ID", id);
		} catch (JSONException e) {
			e.printStackTrace();
			db.close();
			return;
		}
		db.addAnalyticsTemp(ApiUrls.toolkitUrl(udid), obj.toString(), DbUtils.currentTimeMillis());
		db.close();
		startUploadThread(context);
	}
	
	/**
	 * Logs a usage event with its plan, hotspot and consumed amount, then queues it for the event
	 * endpoint.
	 */
	public static void uploadEvent(Context context, String eventName, String planType, String hotspotId, long consumed)
	{
		Log.d("AnalyticsUploader", String.format("%s:%s %s %d", eventName, planType, hotspotId, consumed));
		WifiDatabase db = DbUtils.openLogStore(context);
		JSONObject obj = new JSONObject();
		try {
			obj.put("Event", eventName);
			obj.put("Plan", planType);
			obj.put("HotspotID", hotspotId);
			obj.put("Consumed", consumed);
		} catch (JSONException e) {
			e.printStackTrace();
			db.close();
			return;
		}
		String udid = context.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("System_DeviceID", null);
		if (udid == null)
		{
			db.close();
			return;
		}
		db.addAnalyticsTemp(ApiUrls.eventUrl(udid), obj.toString(), DbUtils.currentTimeMillis());
		db.close();
		startUploadThread(context);
	}
	
	/**
	 * Starts the drain thread only if none is recorded. Calls made while a thread is running just
	 * leave their rows in the queue for that thread to pick up.
	 */
	public static void startUploadThread(Context context)
	{
		synchronized("AnalyticsUploader") {
			if (uploadThread == null)
			{
				uploadTask.setContext(context);
				uploadThread = new Thread(uploadTask);
				uploadThread.start();
			}
		}
	}

	/**
	 * Any broadcast this receiver is registered for retries delivery of whatever is still queued.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		startUploadThread(context);
	}
}
