package com.ixvozo.wifiassist;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvozo.toolkit.TKService;
import com.ixvozo.toolkit.uid.UidHelper;
import com.ixvozo.wifiassist.utils.Analytics;
import com.ixvozo.wifiassist.utils.DebugLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Home screen. A toggle starts and binds, or shuts down, AssistantService. It also lists
 * configured networks and shows Mixpanel notifications.
 */
public class AssistantActivity extends FragmentActivity 
														implements CompoundButton.OnCheckedChangeListener, NetworkListCallbacks, com.mixpanel.android.mpmetrics.av {


	WifiManager wifiManager;
	ToggleButton toggleButton = null;
	UidHelper uidHelper = null;
	MixpanelAPI mixpanelApi = null;

	Intent serviceIntent = null;
	boolean serviceBound = false;
	AlertDialog dialog = null;
	ServiceCommander serviceCommander;

	/**
	 * Returns true if any running service has AssistantService's class name, whether or not this
	 * activity is bound to it.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (AssistantService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	private boolean isLicenseAccepted()
	{
		// The file and key must match the ones onActivityResult writes exactly, or acceptance is
		// never seen.
		SharedPreferences settings = this.getSharedPreferences("licesing.pref", 0);

		boolean result = settings.getBoolean("key_is_agreed_on_license", false);

		return result;
	}

	/**
	 * Returns true on first run, when no version is stored, and whenever versionName differs. The
	 * new name is stored, so the next call returns false. A failed package lookup returns false.
	 */
	private boolean hasVersionChanged() {
		boolean hasChanged = false;

		try {      		
			String packageName = "com.ixvozo.wifiassist"; 
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			int versionCode = packageInfo.versionCode;
			String version = packageInfo.versionName;

			SharedPreferences prefs = getSharedPreferences("assistant.pref", 0);

			String currVersion = prefs.getString("app_version", "");

			if (currVersion.equals("") || (!currVersion.equals(version))) {
				hasChanged = true;
				prefs.edit().putString("app_version", version).commit();
			}

		} catch (PackageManager.NameNotFoundException e) {}
		return hasChanged;
	}

	
	 private void setupAddNetworkButton(){
	    	Button addNetworkButton = (Button) findViewById(R.id.add_network);
	    	addNetworkButton.setOnClickListener(new AddNetworkButtonListener(this));
	    }

	    private void setupMenuButton(){
	    	Button menuButton = (Button) findViewById(R.id.menu);
	    	menuButton.setOnClickListener(new MenuButtonListener(this));
	    }

	    
	    @Override
	    public void a(final com.mixpanel.android.mpmetrics.aq mixpanelNotification) {
	      // Only one notification dialog is allowed at a time; a notification arriving while
	      // dialog is set is dropped. It is shown through runOnUiThread, since dialogs must be
	      // shown on the UI thread.
	      if (mixpanelNotification != null && dialog == null) {
	    	runOnUiThread(new ShowNotificationRunnable (this, mixpanelNotification));
	      }
	    }
	    


	@Override
	public void onItemSelected2(String networkID, String bssid) {

		DebugLogger.log("AssistantActivity", String.format("onItemSelected(%s, %s)", networkID, bssid));

		Intent i = new Intent(this, NetworkPropertiesActivity.class);
		i.putExtra("SSID", networkID);
		i.putExtra("BSSID", bssid);
		startActivity(i);
	}

	private ServiceConnection serviceConnection = new AssistantServiceConnection(this);

	void startAndBindService() {
		startService(serviceIntent);
		// 0x1 is Context.BIND_AUTO_CREATE.
		bindService(serviceIntent, serviceConnection, 0x1);
	}

	void unbindAssistantService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	void sendShutdown() {
		// The command is sent only while bound. Any failure is ignored, because the caller stops
		// the service right afterwards.
		if (serviceBound) {
			Message msg = new Message();
			msg.arg1 = 1;

			try {
				serviceCommander.sendCommand(AssistantActivity.this, "Shutdown", null);

			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes from the HelpActivity started in onResume: 1 stores license acceptance, and
		// 2 closes this screen.
		if (resultCode == 1) {
			SharedPreferences settings = getSharedPreferences("licesing.pref", 0);
			settings.edit().putBoolean("key_is_agreed_on_license", true).commit();

		} else if (resultCode == 2) {
			finish();
		}


	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {



		if (isChecked) {

			Analytics.trackUserEvent(this, "Home", "Activation", "Activated", null);

			startAndBindService();
		} else {

			DebugLogger.log("AssistantActivity", "Shutting down the service");

			Analytics.trackUserEvent(this, "Home", "Activation", "Deactivated", null);

			// Order matters: the shutdown command goes out while still bound, then the activity
			// unbinds, then the service is stopped.
			sendShutdown();
			unbindAssistantService();
			stopService(serviceIntent);
			Toast.makeText(this, getResources().getString(R.string.toast_service_off), Toast.LENGTH_SHORT).show();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setCancelable(false);
	        builder.setMessage(this.getText(R.string.power_adapter_status_question));
	        builder.setTitle(this.getText(R.string.app_name));
	        builder.setPositiveButton(this.getText(R.string.yes_button), new StopConfirmListener(this))
	               .setNegativeButton(this.getText(R.string.no_button), new StopCancelListener(this));
	        builder.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		uidHelper = new UidHelper(this);

		serviceIntent = new Intent(this, AssistantService.class);

		setContentView(R.layout.assistant_activity);

		Intent intent = new Intent(AssistantActivity.this, TKService.class);
		startService(intent);

		setupMenuButton();
		setupAddNetworkButton();

		toggleButton = (ToggleButton) findViewById(R.id.assistant_button);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		mixpanelApi = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

		String uid = uidHelper.getUid();

		if (uid != null) {
			mixpanelApi.a(uid);
			mixpanelApi.b().a(uid);

			mixpanelApi.b().b("YOUR_GCM_SENDER_ID");
			mixpanelApi.b().a("$brand", Build.MANUFACTURER);
			mixpanelApi.b().a("$model", Build.MODEL);

			TelephonyManager telephonyManager  = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		    String carrierName = telephonyManager.getNetworkOperatorName();
		    
		    String networkType = HelpActivity.getNetworkTypeName(telephonyManager.getPhoneType());
		    
		    mixpanelApi.b().a("$carrier", carrierName);
		    mixpanelApi.b().a("Type", networkType);
			
			mixpanelApi.a();

		}
	}

	@Override
	protected void onDestroy() {
		
		mixpanelApi.a();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		
		if(dialog != null)
		{
			dialog.cancel();
			dialog = null;
		}

		// The listener is detached so that the setChecked call in onResume does not fire
		// onCheckedChanged and start or stop the service.
		toggleButton.setOnCheckedChangeListener(null);
		unbindAssistantService();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Until the license is accepted, HelpActivity is shown on every resume. The toggle is
		// still synced below.
		if (!isLicenseAccepted()) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 1);
		} else {

			if (hasVersionChanged() == true) {
				startService(new Intent("com.ixvozo.wifiassist.AssistantService"));
			}
		    
			Analytics.trackScreen(this, "Home");
		}


		// This is set before the listener is reattached, so matching the UI to the real service
		// state does not itself start or stop anything.
		toggleButton.setChecked(isServiceRunning(this));

		// Rebinds after onPause unbound, but only if the service is already running.
		if (!serviceBound && toggleButton.isChecked()) {
			startAndBindService();
		}

		toggleButton.setOnCheckedChangeListener(this);
		
		try
		{
			mixpanelApi.b().a(this);
		}
		catch(Exception e)
		{
			
		}
		

	}		       

	@Override
	protected void onStart() {
		super.onStart();
	}
}
