/*
 * Shows advanced details for one Wi-Fi network identified by the SSID and BSSID extras. It exposes
 * that pair to its fragments through NetworkInfoProvider and forwards connection changes to the
 * locations fragment. onCreate reads the extras before setting the layout, so fragments inflated
 * from that layout can already ask for the pair. Tapping the action bar title or the up icon
 * finishes the screen.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.wifiassist.NetworkInfoProvider;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.StateChangeListener;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.fragments.NetworkLocationsFragment;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

public class NetworkAdvancedPropertiesActivity extends FragmentActivity implements View.OnClickListener, NetworkInfoProvider,
		StateChangeListener {
	String ssid = null;
	String bssid = null;

	@Override
	public Pair getNetworkInfo() {
		// Builds a new untyped Pair from the fields on every call; either value is null if its
		// extra was missing.
		return new Pair(ssid, bssid);
	}

	@Override
	public void onStateChanged(boolean connected) {
		// The fragment is looked up by its container id on each change, so the instance currently
		// attached receives the call.
		NetworkLocationsFragment locationsFragment = (NetworkLocationsFragment) getSupportFragmentManager().findFragmentById(
				R.id.network_locations);
		locationsFragment.onStateChanged(connected);
	}

	protected void setupActionBar() {

		ImageView actionBarHomeUpIcon = (ImageView) findViewById(R.id.up);
		ImageView actionBarHomeIcon = (ImageView) findViewById(R.id.home);
		TextView title = (TextView) findViewById(R.id.action_bar_label);
		// The SSID extra is treated as a network key: extractSsid takes the name from it and
		// quotes are stripped for display, so "Home" in quotes shows as Home.
		title.setText(WifiNetworkKey.extractSsid(ssid).replace("\"", ""));
		title.setOnClickListener(this);
		actionBarHomeIcon.setVisibility(View.GONE);

		// Redirect all action bar events to an overridden function
		actionBarHomeUpIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle params = getIntent().getExtras();
		// Precondition: the launching intent must carry extras, because getExtras is used without
		// a null check.
		ssid = params.getString("SSID");
		bssid = params.getString("BSSID");

		setContentView(R.layout.network_advanced_properties_activity);

		startService(new Intent(this, ActivityEventLogger.class));

		// Setup custom action bar
		setupActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "WifiSettingsAdvanced");
	}
}
