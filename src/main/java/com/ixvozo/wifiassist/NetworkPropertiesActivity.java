/*
 * Shows settings and location tabs for one Wi-Fi network, identified by the SSID and BSSID extras
 * of the launching intent. onCreate reads those values and getNetworkIdentity exposes them, so
 * code that sees this activity as a NetworkIdentity can tell which network it concerns. The
 * cleaned SSID becomes the action bar title, and the back button goes to a listener bound to this
 * activity.
 */
package com.ixvozo.wifiassist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Pair;
import android.widget.Button;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.ixvozo.toolkit.TKService;
import com.ixvozo.wifiassist.data.NetworkKeyUtil;
import com.ixvozo.wifiassist.util.Analytics;
import com.ixvozo.wifiassist.util.DebugLogger;

public class NetworkPropertiesActivity extends FragmentActivity implements
		OnTabChangeListener, NetworkIdentity {

	@Override
	public Pair getNetworkIdentity() {
		return new Pair(ssid, bssid);
	}

	private FragmentTabHost tabHost;

	String ssid = null;
	String bssid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the intent carries extras; getExtras returns null otherwise, and the next line
		// would throw.
		Bundle extras = getIntent().getExtras(); 
				
		ssid = extras.getString("SSID");
		bssid = extras.getString("BSSID");
		DebugLogger.log("NetworkPropertiesActivity", String.format("onCreate(%s,%s)", ssid, bssid));

		setContentView(R.layout.network_properties_activity);

		this.startService(new Intent(this, TKService.class));

		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.tabFrameLayout);
		// Each tab uses the same localized string as its tag and its label, and its fragment is
		// created with no arguments.
		tabHost.addTab(tabHost
				.newTabSpec(getResources().getString(R.string.network_tab_settings))
				.setIndicator(getResources().getString(R.string.network_tab_settings)),
				NetworkSettingsFragment.class, null);
		tabHost.addTab(tabHost
				.newTabSpec(
						getResources().getString(R.string.network_tab_location))
				.setIndicator(
						getResources().getString(R.string.network_tab_location)),
				NetworkLocationFragment.class, null);

		TextView title = (TextView) findViewById(R.id.actionBar_title);
		Button back = (Button) findViewById(R.id.actionBar_icon);

		back.setBackgroundResource(R.drawable.btn_back_netwok_properties);

		// Removes every double-quote character from the formatted name, so a quoted name such as
		// "Home" is shown as Home.
		title.setText(NetworkKeyUtil.formatSsid(ssid).replace("\"", ""));

		back.setOnClickListener(new NetworkPropertiesBackClickListener(this));
	}

	@Override
	public void onTabChanged(String tabId) {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// register analytics.
		Analytics.trackScreen(this, "WifiSettings");
	}

}
