/*
 * Per-network settings screen. It shows live status (signal, link speed, IP address, security) for
 * the network whose key arrives in the SSID extra, plus two toggles for automatic VPN and Wi-Fi
 * that are saved to WifiDatabase and uploaded on change. A right-side sliding menu holds an
 * UpgradeFragment, which receives this activity's results. onResume registers for Wi-Fi
 * broadcasts, restores the toggles from the database and then attaches their listeners; onPause
 * detaches them. Leaving through back or the action bar returns the VPN choice and the key to the
 * caller.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.fragments.UpgradeFragment;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;

public class NetworkPropertiesActivity extends SlidingFragmentActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	ImageView connectionStatusIcon;
	TextView connectionStatusLabel;
	TextView signalStrengthLabel;
	TextView linkSpeedLabel;
	TextView linkSecurityLabel;
	TextView ipAddressLabel;

	ToggleButton vpnToggle;
	ToggleButton wifiToggle;

	ImageView upgradeIcon;
	TextView upgradeLabelBig;
	TextView upgradeLabelSmall;
	TextView upgradeLabelPrice;

	/**
	 * On a fresh start this is created and added in onCreate; after recreation it is looked up
	 * from the fragment manager. onActivityResult depends on it being set.
	 */
	private UpgradeFragment menuFragment;

	/**
	 * Holds the SSID extra, which the code here treats as a network key: it is compared with
	 * WifiNetworkKey.buildKey output and passed to fromKey and extractSsid.
	 */
	String ssid = null;
	String bssid = null;
	/**
	 * Display name extracted from the key in onCreate; setupActionBar reads it.
	 */
	String title = null;

	WifiDatabase settingsStore;

	/**
	 * Created together with the activity, but registered only between onResume and onPause.
	 */
	private NetworkStateReceiver wifiStateReceiver = new NetworkStateReceiver(this);

	private void setupMenuButton() {
		Button menuButton = (Button) (findViewById(R.id.menu));
		menuButton.setVisibility(View.VISIBLE);
		// The menu button stays hidden in the layout until this screen makes it visible and wires
		// it.
		menuButton.setOnClickListener(new MoreMenuClickListener(this, this));
	}

	/**
	 * Scans configured networks for one whose built key exactly equals ssid and returns its
	 * networkId. It returns -1 when nothing matches or when WifiManager or its configured list is
	 * null.
	 */
	final int findConfiguredNetworkId() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiManager != null && wifiManager.getConfiguredNetworks() != null) {
			for (WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
				String key = WifiNetworkKey.buildKey(network);
				if (key.compareTo(ssid) == 0) {
					return network.networkId;
				}
			}
		}
		return -1;
	}

	/**
	 * First resets every label and the icon to the disconnected look. The labels are filled in
	 * only if Wi-Fi is enabled and connected and the connected configuration builds the same key
	 * as ssid; otherwise the dashes remain.
	 */
	public void updateConnectionStatus() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		ConnectivityManager conn_man = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi_status = conn_man.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// start by setting disconnected status
		connectionStatusLabel.setText(R.string.status_not_connected);
		signalStrengthLabel.setText("-");
		linkSpeedLabel.setText("-");
		ipAddressLabel.setText("-");
		linkSecurityLabel.setText("-");
		connectionStatusIcon.setImageResource(R.drawable.icn_wifi_available_open);

		// The connected network is matched by networkId against the configured list, and then by
		// key against this screen's network.
		if (wifi_status.isConnected() && wifi.isWifiEnabled() && wifi.getConnectionInfo() != null) {
			int connected_network_id = wifi.getConnectionInfo().getNetworkId();
			List<WifiConfiguration> networks = wifi.getConfiguredNetworks();

			String connected_network_key = "";
			for (WifiConfiguration cur_network : networks) {
				if (cur_network.networkId == connected_network_id) {
					connected_network_key = WifiNetworkKey.buildKey(cur_network);

					if (connected_network_key.compareTo(ssid) == 0) {
						// this is the connected network
						connectionStatusLabel.setText(R.string.status_connected);
						WifiInfo connection_info = wifi.getConnectionInfo();

						// get signal strength
						int strength = WifiManager.calculateSignalLevel(connection_info.getRssi(), 10);
						// calculateSignalLevel with 10 levels returns 0 to 9. Level 6 gives 60
						// percent and shows as good, while level 5 gives exactly 50 and shows as
						// bad, because the test is strictly greater than 50.
						double percent = (double) strength / (double) 10 * 100;
						if ((int) percent > 50) {
							signalStrengthLabel.setText(R.string.signal_strength_good);
						} else {
							signalStrengthLabel.setText(R.string.signal_strength_bad);
						}

						// Convert Int to IP string
						byte[] addressBytes = ByteBuffer.allocate(4).putInt(connection_info.getIpAddress()).array();

						// getIpAddress packs the address little-endian into an int, but ByteBuffer
						// writes big-endian, so the bytes are reversed. For example, 0x0100A8C0 is
						// written as 01 00 A8 C0, reversed to C0 A8 00 01 and shown as
						// 192.168.0.1.
						String ipAddr = "0.0.0.0";
						try {
							InetAddress address = InetAddress.getByAddress(new byte[] { addressBytes[3],
									addressBytes[2], addressBytes[1], addressBytes[0] });
							ipAddr = address.getHostAddress();
						} catch (UnknownHostException uhe) {
						}
						ipAddressLabel.setText(ipAddr);

						// Link speed is reported in Mbps, so 54 is shown as "54 Mbps".
						linkSpeedLabel.setText(String.format("%d %s", connection_info.getLinkSpeed(), "Mbps"));
						// get security
						boolean open_network = cur_network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
						if (open_network) {
							boolean is_wep = false;
							for (int i = 0; i < cur_network.wepKeys.length; i++) {
								if (cur_network.wepKeys[i] != null) {
									is_wep = true;
									break;
								}
							}

							// Open is set first and is overwritten below only when a WEP key was
							// found.
							linkSecurityLabel.setText("Open");
							connectionStatusIcon.setImageResource(R.drawable.icn_wifi_connected_open);

							if (is_wep) {
								linkSecurityLabel.setText("WEP");
								connectionStatusIcon.setImageResource(R.drawable.icn_wifi_connected_secure);
							}
						} else {
							linkSecurityLabel.setText("WPA/WPA2");
							connectionStatusIcon.setImageResource(R.drawable.icn_wifi_connected_secure);
						}

					}
				}
			}

		}
	}

	protected void setupActionBar() {

		ImageView actionBarHomeUpIcon = (ImageView) findViewById(R.id.up);
		ImageView actionBarHomeIcon = (ImageView) findViewById(R.id.home);
		TextView title = (TextView) findViewById(R.id.action_bar_label);
		// Reads the title field, not the local TextView of the same name, and removes quotes from
		// the SSID before display.
		title.setText(this.title.replace("\"", ""));
		title.setOnClickListener(this);
		actionBarHomeIcon.setVisibility(View.GONE);

		// Redirect all action bar events to an overridden function
		actionBarHomeUpIcon.setOnClickListener(this);

		// The menu button is part of the custom action bar, so it is wired here together with the
		// rest of the bar.
		setupMenuButton();
	}
	
	/**
	 * Reports RESULT_OK with the VPN toggle state and the network key. Both the back path and
	 * action bar taps call this before closing, so the caller gets the same result either way.
	 */
	public void saveResult() {
		Intent intent = new Intent();
		intent.putExtra("vpn", vpnToggle.isChecked());
		intent.putExtra("ssidfp", ssid);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		saveResult();
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// update database
		settingsStore.updateWifi20Settings(WifiNetworkKey.fromKey(ssid), vpnToggle.isChecked(),
				wifiToggle.isChecked());
		AnalyticsUploader.uploadNetworkSettings(getApplicationContext(), WifiNetworkKey.fromKey(ssid), wifiToggle.isChecked(),
				vpnToggle.isChecked());
	}

	@Override
	public void onClick(View v) {
		saveResult();
		finish();
	}

	// The buy flow (request 1001) was started on this activity by the upgrade menu.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever the request code, so matching the request is left to
		// the fragment.
		menuFragment.onActivityResult(requestCode, resultCode, data);
	}

	// Slides in the UpgradeFragment menu.
	void showUpgrade() {
		getSlidingMenu().showMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Precondition: the launching intent must carry extras, because getExtras is used without
		// a null check.
		Bundle params = getIntent().getExtras();
		this.ssid = params.getString("SSID");
		this.bssid = params.getString("BSSID");
		// Must run before setupActionBar, which reads title.
		this.title = WifiNetworkKey.extractSsid(this.ssid);

		// The layout must be set before setupActionBar and the findViewById calls below, or they
		// would find nothing.
		setContentView(R.layout.activity_network_properties);

		startService(new Intent(this, ActivityEventLogger.class));

		// Setup custom action bar
		setupActionBar();

		// get interface to settings DB
		settingsStore = DbUtils.openLogStore(this);

		// connection status views
		connectionStatusIcon = (ImageView) findViewById(R.id.connection_status);
		connectionStatusLabel = (TextView) findViewById(R.id.connection_status_label);
		signalStrengthLabel = (TextView) findViewById(R.id.signal_strength);
		linkSecurityLabel = (TextView) findViewById(R.id.link_security);
		ipAddressLabel = (TextView) findViewById(R.id.connection_ip_address);
		linkSpeedLabel = (TextView) findViewById(R.id.link_speed_label);

		// get VPN auto-activate toggle bar
		vpnToggle = (ToggleButton) findViewById(R.id.vpn_automation_toggler);

		// get wifi auto-activate toggle bar
		wifiToggle = (ToggleButton) findViewById(R.id.wifi_automation_toggler);

		// upgrade sidebar
		upgradeIcon = (ImageView) findViewById(R.id.upgrade_icon);
		upgradeLabelBig = (TextView) findViewById(R.id.upgrade_label_big);
		upgradeLabelSmall = (TextView) findViewById(R.id.upgrade_label_small);
		upgradeLabelPrice = (TextView) findViewById(R.id.upgrade_label_price);
		
		// A single shared listener for all four upgrade views, so tapping any of them has the same
		// effect.
		NetworkPropertiesUpgradeListener upgradeListener = new NetworkPropertiesUpgradeListener(this);
		
		upgradeIcon.setOnClickListener(upgradeListener);
		upgradeLabelBig.setOnClickListener(upgradeListener);
		upgradeLabelSmall.setOnClickListener(upgradeListener);
		upgradeLabelPrice.setOnClickListener(upgradeListener);
		
		// set the behind view
		setBehindContentView(R.layout.menu_frame);
		// On a fresh start the fragment is added. After recreation the fragment manager has
		// already restored it, so adding it again would create a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			menuFragment = new UpgradeFragment();
			t.add(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			menuFragment = (UpgradeFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// The menu slides in from the right, opposite the up icon.
		sm.setMode(SlidingMenu.RIGHT);
		sm.setTouchModeAbove(0);
	}

	@Override
	protected void onDestroy() {

		// Closed only here, matching the open in onCreate, so the store is available to every
		// onResume and toggle change in between.
		settingsStore.close();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes onResume: the receiver is unregistered and both toggle listeners are removed.
		unregisterReceiver(wifiStateReceiver);
		vpnToggle.setOnCheckedChangeListener(null);
		wifiToggle.setOnCheckedChangeListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// subscribe to Wi-Fi status updates
		IntentFilter networkStateFilter = new IntentFilter();
		networkStateFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
		networkStateFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered on each resume, which pairs with the unregister in onPause.
		registerReceiver(wifiStateReceiver, networkStateFilter);

		// first is the VPN flag and second is the Wi-Fi flag; they go to vpnToggle and wifiToggle
		// respectively.
		Pair<Boolean, Boolean> condition = settingsStore.getWifi20Settings(WifiNetworkKey.fromKey(ssid));

		// Status is refreshed on every resume, since this receiver is unregistered while the
		// screen is paused.
		updateConnectionStatus();
		// Stored values are applied before these listeners are attached (onPause detaches them),
		// so restoring them writes nothing back.
		vpnToggle.setChecked(condition.first);
		wifiToggle.setChecked(condition.second);
		vpnToggle.setOnCheckedChangeListener(new VpnAutoCheckListener(this));
		wifiToggle.setOnCheckedChangeListener(new WifiAutoCheckListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.trackEvent(this, "WifiSettings");
	}
}
