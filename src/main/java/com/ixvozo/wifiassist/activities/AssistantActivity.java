/*
 * Home screen that turns AssistantService on and off with a toggle, gates use on a license screen,
 * and hosts a right-hand sliding upgrade menu and a navigation drawer. The toggle mirrors whether
 * the service runs. onResume sets the toggle from isServiceRunning while no listener is attached,
 * binds if needed, then attaches this activity as listener; onPause detaches it and unbinds, so
 * syncing never starts or stops the service. onActivityResult routes results to the main fragment
 * and the upgrade menu and records the license answer. When a user id exists, Mixpanel is
 * identified with it and given device and carrier details.
 */
package com.ixvozo.wifiassist.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.toolkit.uid.UidProvider;
import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.CellTowerConstants;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.ServiceBinder;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.backend.AsyncTaskExecutor;
import com.ixvozo.wifiassist.backend.NewsFetchTask;
import com.ixvozo.wifiassist.fragments.NetworkListFragment;
import com.ixvozo.wifiassist.fragments.UpgradeFragment;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.util.Logger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.mixpanel.android.mpmetrics.InAppNotification;
import com.mixpanel.android.mpmetrics.InAppNotificationCallbacks;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.concurrent.atomic.AtomicBoolean;

public class AssistantActivity extends SlidingFragmentActivity 
														implements CompoundButton.OnCheckedChangeListener, NetworkListCallbacks, InAppNotificationCallbacks,
														SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener {

	// True while the sliding upgrade menu is open.
	public static AtomicBoolean menuOpen = new AtomicBoolean(false);

	WifiManager wifiManager;
	ToggleButton toggleButton = null;
	UidProvider uidHelper = null;
	MixpanelAPI mixpanelApi = null;

	Intent serviceIntent = null;
	boolean bound = false;
	/**
	 * In-app notification dialog; while non-null, foundNotification shows nothing, and onPause
	 * cancels and clears it.
	 */
	AlertDialog dialog = null;
	/**
	 * Used by sendShutdown to reach the service, and only while bound is true.
	 */
	ServiceBinder serviceBridge;

	DrawerLayout drawerLayout;
	View drawerList;
	ImageView hamburger;
	private AssistantReceiver receiver = new AssistantReceiver(this);

	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

		// Asks for all running services and compares class names, returning true at the first
		// match with AssistantService.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (AssistantService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	private boolean isLicenseAccepted()
	{
		// Defaults to false, so until onActivityResult stores true, every resume sends the user to
		// HelpActivity.
		SharedPreferences settings = this.getSharedPreferences("licesing.pref", 0);

		boolean result = settings.getBoolean("key_is_agreed_on_license", false);

		return result;
	}

	private boolean hasVersionChanged() {
		boolean hasChanged = false;

		try {      		
			String packageName = "com.ixvozo.wifiassist"; 
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			int versionCode = packageInfo.versionCode;
			String version = packageInfo.versionName;

			SharedPreferences prefs = getSharedPreferences("assistant.pref", Context.MODE_PRIVATE);

			String currVersion = prefs.getString("app_version", "");

			// True once per new versionName. For example, stored "1.2" with "1.3" installed
			// returns true and stores "1.3", so the next call returns false. An absent stored
			// value counts as changed, and NameNotFoundException leaves the result false.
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
	    public void foundNotification(final InAppNotification mixpanelNotification) {
	      // Posted to the UI thread because dialogs must be built there.
	      if (mixpanelNotification != null && dialog == null) {
	    	runOnUiThread(new ShowNotificationRunnable (this, mixpanelNotification));
	      }
	    }
	    


	@Override
	public void onItemSelected(String networkID, String bssid) {

		Logger.log("AssistantActivity", String.format("onItemSelected(%s, %s)", networkID, bssid));

		Intent i = new Intent(this, NetworkPropertiesActivity.class);
		i.putExtra("SSID", networkID);
		i.putExtra("BSSID", bssid);
		startActivity(i);
	}

	private ServiceConnection serviceConnection = new AssistantServiceConnection(this);

	void startAndBindService() {
		// Started as well as bound, so the service keeps running after unbindAssistantService;
		// BIND_AUTO_CREATE creates it if the start hasn't yet.
		startService(serviceIntent);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void unbindAssistantService() {
		// unbindService must not be called on a connection that isn't bound, so the flag guards it
		// and is cleared afterwards.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}

	void sendShutdown() {
		// Without the binding no shutdown command is sent; send errors are ignored.
		if (bound) {
			Message msg = new Message();
			msg.arg1 = 1;

			try {
				serviceBridge.sendCommand(AssistantActivity.this, "Shutdown", null);

			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// super hands results of requests started by a fragment to that fragment.
		super.onActivityResult(requestCode, resultCode, data);
		// NetworkPropertiesActivity, started on this activity with request 1, returns RESULT_OK;
		// MainFragment waits for it as result 1.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getSupportFragmentManager().findFragmentById(R.id.main_fragment).onActivityResult(requestCode, 1, data);
		}
		// The buy flow (request 1001) was started on this activity by the upgrade menu.
		getSupportFragmentManager().findFragmentById(R.id.menu_frame).onActivityResult(requestCode, resultCode, data);
		// HelpActivity, started for request 1 in onResume, answers 1 when the license is accepted,
		// stored so later resumes skip it, or 2, which finishes this activity. These checks don't
		// look at the request code.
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

			AnalyticsTracker.trackTimedEvent(this, "Home", "Activation", "Activated", null);

			startAndBindService();
		} else {

			Logger.log("AssistantActivity", "Shutting down the service");

			AnalyticsTracker.trackTimedEvent(this, "Home", "Activation", "Deactivated", null);

			// sendShutdown acts only while bound, so it must run before unbindAssistantService
			// clears that flag; stopService then ends the started service.
			sendShutdown();
			unbindAssistantService();
			stopService(serviceIntent);
			Toast.makeText(this, getResources().getString(R.string.toast_service_off), Toast.LENGTH_SHORT).show();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // The follow-up question can't be dismissed, so the user must answer yes or no.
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

		uidHelper = new UidProvider(this);

		// Built before any start or bind call, which all use this intent.
		serviceIntent = new Intent(this, AssistantService.class);

		setContentView(R.layout.assistant_activity);

		startService(new Intent(AssistantActivity.this, ActivityEventLogger.class));

		// The upgrade menu slides in from the right, as on NetworkPropertiesActivity.
		setBehindContentView(R.layout.menu_frame);
		// On recreation the fragment manager restores the UpgradeFragment, so it is added only on
		// a fresh start to avoid a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, new UpgradeFragment()).commit();
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setTouchModeAbove(0);
		sm.setOnOpenedListener(this);
		sm.setOnClosedListener(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = findViewById(R.id.drawer_list);
		drawerLayout.addDrawerListener(new AssistantDrawerToggle(this, this, drawerLayout,
				R.drawable.icn_ab_hamburger_normal, R.string.home_drawer_open, R.string.home_drawer_close));
		hamburger = (ImageView) findViewById(R.id.hamburger);
		hamburger.setOnClickListener(new SideMenuClickListener(this));
		findViewById(R.id.upgrade).setOnClickListener(new UpgradeClickListener(this));
		AsyncTaskExecutor.execute(new NewsFetchTask(this));

		setupMenuButton();
		setupAddNetworkButton();

		toggleButton = (ToggleButton) findViewById(R.id.assistant_button);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		mixpanelApi = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

		String uid = uidHelper.getUid();

		// Without a user id, no Mixpanel identity, push setup or profile properties are sent.
		if (uid != null) {
			mixpanelApi.identify(uid);
			mixpanelApi.getPeople().identify(uid);

			mixpanelApi.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
			mixpanelApi.getPeople().set("$brand", Build.MANUFACTURER);
			mixpanelApi.getPeople().set("$model", Build.MODEL);

			TelephonyManager telephonyManager  = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		    String carrierName = telephonyManager.getNetworkOperatorName();
		    
		    String networkType = HelpActivity.networkTypeName(telephonyManager.getPhoneType());
		    
		    mixpanelApi.getPeople().set("$carrier", carrierName);
		    mixpanelApi.getPeople().set("Type", networkType);
			
			mixpanelApi.flush();

		}
	}

	@Override
	protected void onDestroy() {
		
		// Sends queued Mixpanel data before the activity goes away.
		mixpanelApi.flush();
		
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

		// Detached before unbinding so toggle changes while paused don't start or stop the
		// service; onResume reattaches it.
		toggleButton.setOnCheckedChangeListener(null);
		unbindAssistantService();
		// Paired with the registration at the end of onResume.
		WiFiApp.getBroadcastManager().unregisterReceiver(receiver);

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Until the license is accepted, each resume opens HelpActivity for result 1 and skips the
		// version check and the Home event.
		if (!isLicenseAccepted()) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 1);
		} else {

			if (hasVersionChanged() == true) {
				// The package is set because Android rejects implicit service intents.
				startService(new Intent("com.ixvozo.wifiassist.AssistantService").setPackage(getPackageName()));
			}
		    
			AnalyticsTracker.trackEvent(this, "Home");
		}


		// Set while no listener is attached, so matching the toggle to the service state doesn't
		// call onCheckedChanged.
		toggleButton.setChecked(isServiceRunning(this));

		// Rebinds after onPause unbound, but only when the service is running.
		if (!bound && toggleButton.isChecked()) {
			startAndBindService();
		}

		toggleButton.setOnCheckedChangeListener(this);
		WiFiApp.getBroadcastManager().registerReceiver(receiver, new IntentFilter(CellTowerConstants.registeredKey));
		
		try
		{
			// Any failure while checking for notifications is ignored so resuming goes on.
			mixpanelApi.getPeople().checkForNotification(this);
		}
		catch(Exception e)
		{
			
		}
		

	}		       

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Intents such as the "VPNActivate" one reach an existing (singleTop) instance here;
	// MainFragment reads getIntent() in onResume.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	// Toggles the drawer's assistant button to whether AssistantService runs, without starting or
	// stopping it.
	void syncServiceState() {
		toggleButton.setOnCheckedChangeListener(null);
		toggleButton.setChecked(isServiceRunning(this));
		toggleButton.setOnCheckedChangeListener(this);
	}

	public void closeNavDrawer() {
		drawerLayout.closeDrawer(drawerList);
	}

	public void openMenu() {
		getSlidingMenu().showMenu();
	}

	void startUpgrade() {
		closeNavDrawer();
		openMenu();
	}

	@Override
	public void onOpened() {
		menuOpen.set(true);
	}

	@Override
	public void onClosed() {
		menuOpen.set(false);
	}

	public static void warmUp(Context context) {
		WiFiApp.refreshWifiState();
	}

	public void refreshNetworkList() {
		((NetworkListFragment) getSupportFragmentManager().findFragmentById(R.id.network_list_fragment)).refreshList();
	}

	// A cell was stored for a network: reload the list so it shows the learned location.
	void onRegistered() {
		((NetworkListAdapter) ((NetworkListFragment) getSupportFragmentManager().findFragmentById(R.id.network_list_fragment)).getListAdapter()).startLoading();
	}

	public void setHamburgerBadge(Boolean badge) {
		// badge is unboxed here, so it must not be null.
		hamburger.setImageResource(badge ? R.drawable.icn_ab_hamburger_badge : R.drawable.icn_ab_hamburger_normal);
	}
}
