/*
 * Application object that, on creation, caches the app context and WifiManager in statics,
 * computes the Wi-Fi adapter state, records a first activation time, restores saved VPN usage
 * totals and account flags, and starts a JSON fetch whose result can reset the traffic total. Most
 * state lives in public static fields shared with the service, the receivers and the UI, so
 * onCreate must run before those statics or helpers are used. As a byte-count listener it adds up
 * per-network and total VPN traffic, reports it in steps, and shuts the VPN down when a limit is
 * crossed.
 */
package com.ixvozo.wifiassist;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.toolkit.config.ToolkitConfig;
import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.backend.FetchJsonObjectTask;
import com.ixvozo.wifiassist.backend.JsonCallback;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiCredentials;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.sdk.vpn.api.ServerListLoader;
import com.sdk.vpn.connection.ConnectionState;
import com.sdk.vpn.connection.VpnController;

import de.blinkt.openvpn.OpenVPN;
import de.blinkt.openvpn.OpenVpnService;
import de.blinkt.openvpn.OpenVPN.ByteCountListener;

import org.json.JSONObject;

/**
 * Our application object. Holds references to other singletons used around the
 * app: network state broadcaster and state manager.
 */
public class WiFiApp extends Application implements JsonCallback, ByteCountListener
{
	public static String lastSsid = "";
	public static int lastSecurity;
	public static int networkId;
	public static String currentSsid;
	private Typeface customTypeface;
	private static WifiManager wifiManager;
	public static WifiCredentials latestNews;
	/**
	 * Traffic total at the last report; a new report goes out once the total moves more than a
	 * step away from it.
	 */
	public static long lastReportedBytes=0;
	/**
	 * 20971520 is 20 × 1024 × 1024 bytes, the step used while VpnLauncher is not running.
	 */
	public static long minUpdateBytes = 20971520;//~20MB
	/**
	 * 157286400 is 150 × 1024 × 1024 bytes, the step used while VpnLauncher is running.
	 */
	public static long maxTrafficBytes = 157286400;//~150MB
	public static boolean wifiPausedFromUi = false;
	public static boolean wifiDisabledByApp = false;
	public static FetchJsonObjectTask trafficTask;
	public static boolean assistantPaused = false;
	public static String connectionStatus;
	public static SupplicantState supplicantState;
	public static int previousWifiState = 0;
	// 0 = adapter off, 1 = adapter on but disconnected, 3 = connected
	public static int wifiState = 0;
	// 0 = off, 1 = connecting, 2 = connected
	public static int vpnState = 0;
	/**
	 * Set in onCreate, and every static helper that uses it depends on that having happened.
	 */
	private static Context appContext;
	public static boolean authFailed = false;
	public static LocalBroadcastManager getBroadcastManager(){
        return LocalBroadcastManager.getInstance(appContext);
    }
	/**
	 * Maps VPN connection states onto vpnState. Connected counts only with connected Wi-Fi (3) and
	 * a running VPN service, and it uploads the current network. Failure, no network and not
	 * connected reset it to 0 and stop the VPN. Connecting counts only on connected Wi-Fi. Other
	 * states change nothing.
	 */
	public static void updateVpnState(ConnectionState status) {
		if(status == ConnectionState.CONNECTED){
			if (wifiState == 3 && OpenVpnService.running) {
				vpnState = 2;
				WifiNetworkKey key = AssistantService.getCurrentNetwork(WiFiApp.getAppContext());
				if(key!=null){
					AnalyticsUploader.uploadNetwork(WiFiApp.getAppContext(),key);
				}
				Log.i("MainFragment","VPN-TURNED-ON");
			}
		}else if(status == ConnectionState.CONNECTIONFAILED || status == ConnectionState.NONETWORK || status == ConnectionState.NOTCONNECTED){
			vpnState = 0;
			Log.i("MainFragment","VPN-TURNED-OFF");
			de.blinkt.openvpn.OpenVpnManagementThread.stopOpenVPN();
		}else if(status == ConnectionState.CONNECTING){
			if(wifiState==3){
				vpnState = 1;
				Log.i("MainFragment","VPN-CONNECTING");
			}
		}
	}
	public static void sendBroadcastMessage(String type) {
  		// Create intent
  		Intent intent = new Intent(type);
  		intent.putExtra("message", "This is my message!");
  		getBroadcastManager().sendBroadcast(intent);
  	}
	public static long getActivationTime(){
		// Returns 0 until ensureActivationTime has stored a value under the same file and key.
		SharedPreferences settings = WiFiApp.getAppContext().getSharedPreferences("assistant.pref", 0);	
	    long activationTime = settings.getLong("activation_time", 0);
	    return activationTime;
	}
	public static Context getAppContext(){
		return appContext;
	}
	public static void refreshWifiState(){
		previousWifiState = wifiState;
		if (WiFiApp.wifiManager.isWifiEnabled() == false)
		{
			wifiState = 0;
			Log.i("WifiAssitantApplication","WifiState.ADAPTER_OFF");
		}
		else
		{
			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
				wifiState = 3;
				Log.i("WifiAssitantApplication","WifiState.ADAPTER_ON_CONNECTED");
			}else{
				wifiState = 1;
				Log.i("WifiAssitantApplication","WifiState.ADAPTER_ON_DISCONNECTED");
			}
		}
		DialogBuilder.dismissBubbles();
	}
	public static int getWifiState(){
		return wifiState;
	}
	public static void disableWifi(){
		Log.d("WiFiAssistantApplication", "WiFi Enabled false");
		wifiManager.setWifiEnabled(false);
	}		
	public static boolean enableWifi(){
		Log.d("WiFiAssistantApplication", "WiFi Enabled true");
		return wifiManager.setWifiEnabled(true);
	}
	public static void resetSessionState()
	{
		lastSsid = "";
		lastSecurity = 0;
		networkId = -1;
	}
	public static WifiManager getWifiManager(){
		return wifiManager;
	}
	private void ensureActivationTime(){
		SharedPreferences settings = WiFiApp.getAppContext().getSharedPreferences("assistant.pref", 0);	
	    long activationTime = settings.getLong("activation_time", 0);
	    // A stored 0 counts as unset, so only the first launch writes a time.
	    if (activationTime == 0) {
            //store the current time as first activation time
		    SharedPreferences.Editor editor = settings.edit();            
            editor.putLong("activation_time", DbUtils.currentTimeMillis());
            editor.commit();
        }

	}
	@Override
	public void onJsonFetched(int status, JSONObject json) {
		if(status==0){
			try {
				long currentTimestamp = json.getLong("consumption");
				VpnLauncher.setTimestamp(currentTimestamp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		VpnLauncher.markFinished();
	}
	@Override
	public void updateByteCount(long totalTx, long totalRx, long txDelta, long rxDelta){
		WifiNetworkKey bssid = AssistantService.getCurrentNetwork(WiFiApp.getAppContext());
		long trafficDelta = rxDelta+txDelta;
	    // Only deltas with both send and receive positive are counted. Example: txDelta 1000 and
	    // rxDelta 3000 add 4000 bytes to the current network's usage row and to the running total.
	    if(txDelta>0 && rxDelta>0){
	    	   String ssid="";
	    	   boolean isProCell = false;
	    	   WifiDatabase database = DbUtils.openLogStore(getAppContext());
	    	   if(bssid!=null){
	    		   ssid = bssid.getSsid();
	 	    	   database.updateVpnUsage(bssid, trafficDelta, false, false);
		    	   // With no current network isProCell stays false, but the bssid check below then
		    	   // leaves only the size limit.
		    	   isProCell = database.isSsidRecent(bssid, 5);	 	    	   
	    	   }	    	   
	    	   database.close();
		       long accumulatedTraffic = VpnLauncher.getTimestamp()+trafficDelta;
		       VpnLauncher.setTimestamp(accumulatedTraffic);
			   if(VpnLauncher.isRunning()==false){
				   // Example: with lastReportedBytes at 0, the first report goes out once the
				   // total exceeds 20971520, and the next once it moves another 20971520 past
				   // that.
				   if(Math.abs(lastReportedBytes - accumulatedTraffic)>minUpdateBytes){
				       lastReportedBytes = accumulatedTraffic;
				       AnalyticsUploader.uploadEvent(getApplicationContext(), "traffic", String.valueOf(VpnLauncher.isRunning()),ssid,VpnLauncher.getTimestamp());
				   }
				   // 500*1024*1024 is 524288000 bytes, within int range. Crossing it, or being on
				   // a known network that isSsidRecent rejects, shuts the VPN down, notifies,
				   // shows a toast and reports.
				   if(accumulatedTraffic > (500*1024*1024) || (bssid != null && isProCell==false)){
					   VpnController.shutdown();//shutdown the VPN
						NotificationHelper.showNotification(this, 8, null);
						ToastTask task = new ToastTask(this);
						String text = (String)appContext.getString(R.string.toast_limit_reached);
						task.execute(text);
					    AnalyticsUploader.uploadEvent(getApplicationContext(), "limit VPN off",String.valueOf(VpnLauncher.isRunning()),ssid,VpnLauncher.getTimestamp());
				   }
			   }else{
				   // While running, only the larger reporting step applies and no limit is
				   // checked.
				   if(Math.abs(lastReportedBytes - accumulatedTraffic)>maxTrafficBytes){
					   lastReportedBytes = accumulatedTraffic;
					    AnalyticsUploader.uploadEvent(getApplicationContext(), "traffic", String.valueOf(VpnLauncher.isRunning()),ssid,VpnLauncher.getTimestamp());
				   }
			   }
	    }
	}
	public WiFiApp() {
		super();
	}
	/**
	 * Sums the total column of every VPN usage row into VpnLauncher's counter, applies the saved
	 * account flags, then starts the fetch whose onJsonFetched may replace that sum.
	 */
	public void initServices(){
		ServerListLoader.configure("YOUR_LICENSE_KEY",false);
		OpenVPN.addByteCountListener(this);
		WifiDatabase database = DbUtils.openLogStore(appContext);
		Cursor cursor = database.queryVpnUsage();
		if(cursor!=null){
			 cursor.moveToFirst();
			 long totalDuration = 0;
		     while (cursor.isAfterLast() == false){				    	
		         long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		         String rowSsid = cursor.getString(cursor.getColumnIndex("ssid"));
		         totalDuration += cursor.getLong(cursor.getColumnIndex("total"));
		         cursor.moveToNext();
		     }
		     VpnLauncher.setTimestamp(totalDuration);
		     cursor.close();
		}
		database.close();
		final SharedPreferences preferences = appContext.getSharedPreferences("account.pref", 0);
		// The flags are applied only when the upgraded key exists; each default is VpnLauncher's
		// current value.
		if(preferences.contains("upgraded")){
			boolean upgraded = preferences.getBoolean("upgraded", VpnLauncher.isRunning());
			boolean cancelled = preferences.getBoolean("cancelled", VpnLauncher.isAutoStart());
			VpnLauncher.setRunning(upgraded);
			VpnLauncher.setAutoStart(cancelled);
		}
		trafficTask = new FetchJsonObjectTask(this, appContext);
		trafficTask.executeOnExecutor(FetchJsonObjectTask.THREAD_POOL_EXECUTOR);
	}
	public Typeface getCustomTypeface()
	{
		if ( customTypeface == null)
			customTypeface = Typeface.createFromAsset(getAssets(),"Gustan-Medium.otf");
		return customTypeface;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Toolkit setup failures are swallowed so that the rest of startup still runs.
		try{
			ToolkitConfig.init(this);
			ActivityEventLogger.initialize(this);
		}catch(Exception ex){}
		// appContext and wifiManager must be set before refreshWifiState, ensureActivationTime and
		// initServices, which read them.
		appContext = this;
		wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		refreshWifiState();
		// Makes the previous and current states equal, so startup does not look like a state
		// change.
		previousWifiState = wifiState;
		latestNews = new WifiCredentials();
		AssistantService.loadPausedState();
		ensureActivationTime();
		initServices();
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Reverses initServices: cancels the fetch and stops listening for byte counts.
		trafficTask.cancel(true);
		OpenVPN.removeByteCountListener(this);
	}
}
