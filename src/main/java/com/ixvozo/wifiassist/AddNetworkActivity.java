/*
 * Lets the user add a Wi-Fi network, either one tapped in the scan list or, when no SSID is given,
 * one whose name is typed in, through a dialog of security, password, proxy and IP fields. A tap
 * from the list fragment arrives in onNetworkSelected and goes through configureNetwork.
 * configureNetwork first asks to turn Wi-Fi on if it is off, and otherwise opens
 * showAddNetworkDialog. onCreate must run first, since the dialog code uses the inflater and
 * WifiManager it sets. When Wi-Fi is on, onCreate also requests a scan so the list has results to
 * show.
 */
package com.ixvozo.wifiassist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvozo.toolkit.TKService;
import com.ixvozo.wifiassist.utils.Analytics;
import com.ixvozo.wifiassist.utils.DebugLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class AddNetworkActivity extends FragmentActivity implements NetworkSelectionListener {


	WifiManager wifiManager;
	LayoutInflater inflater;
	/**
	 * Atomic and public, so it can be read from outside the activity; showAddNetworkDialog sets it
	 * and returns early while it is true.
	 */
	public AtomicBoolean isDialogShowing = new AtomicBoolean(false);

	@Override
	public void onNetworkSelected(String cid, int security) {

	    	// A security of -1 means the row's type wasn't recognised; only taps with a known type
	    	// count as a Wifi-tap event, but every tap still goes on to configureNetwork.
	    	if (security != -1)
	    		Analytics.trackEvent(this, "AddNetwork", "Wifi-tap", null, null);
	 
			configureNetwork(cid, security);
	   
	}

	synchronized public void configureNetwork(String cid, int security) {
		
		DebugLogger.log("AddNetworkActivity", String.format("ConfigureNewNetwork(%s, %d)", cid, security));
		
		// With Wi-Fi off the dialog isn't opened here; the user gets an enable-or-cancel prompt
		// instead, handled by EnableWifiListener and CancelEnableWifiListener.
		if(!wifiManager.isWifiEnabled())
		{		        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setCancelable(true);
	        builder.setMessage(this.getText(R.string.dialog_service_new_network));
	        builder.setTitle(this.getText(R.string.dialog_deactivate));
	        builder.setPositiveButton(this.getText(R.string.continue_button), new EnableWifiListener(this))
	               .setNegativeButton(this.getText(R.string.cancel_button), new CancelEnableWifiListener(this));
	        builder.show();
		}else{
			showAddNetworkDialog(cid, security);
		}
	}

	synchronized public void showAddNetworkDialog(String cid, int security) {

		// Tested and set inside this synchronized method, so two quick taps can't both pass the
		// test and open two dialogs.
		if (isDialogShowing.get()) return;
		isDialogShowing.set(true);
		// A null cid marks a new network: the SSID box stays editable, and the flag is handed to
		// the save listener.
		final boolean forNewNetwork = (cid == null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.add_network_main_title);

		View layout = inflater.inflate(R.layout.dialog_add_network, null);
		builder.setView(layout);

		final CheckBox advancedCheckBox = (CheckBox) layout.findViewById(R.id.checkBox_advanced);

		final CheckBox showPasswordCheckBox = (CheckBox) layout.findViewById(R.id.checkBox_show_password);

		// The advanced toggle is hidden, so the user can't open advancedLayout from this dialog,
		// although its listener is still attached.
		advancedCheckBox.setVisibility(View.GONE);

		final LinearLayout advancedLayout = (LinearLayout) layout.findViewById(R.id.layout_advanced);

		final LinearLayout proxyLayout = (LinearLayout) layout.findViewById(R.id.layout_proxy);

		final LinearLayout ipLayout = (LinearLayout) layout.findViewById(R.id.layout_ip);

		final LinearLayout passwordLayout = (LinearLayout) layout.findViewById(R.id.layout_password);

		final Spinner securitySpinner = (Spinner) layout.findViewById(R.id.spinner_security);
		final Spinner proxySpinner = (Spinner) layout.findViewById(R.id.spinner_proxy);
		final Spinner ipSpinner = (Spinner) layout.findViewById(R.id.spinner_ip);

		final EditText cidEditText = (EditText) layout.findViewById(R.id.edit_ssid);
		// A given SSID is shown and locked, so the network keeps the scanned name.
		if (cid != null) {
			cidEditText.setText(cid);
			cidEditText.setEnabled(false);
		} else {
			cidEditText.setEnabled(true);
		}

		final EditText passwordEditText = (EditText) layout.findViewById(R.id.editTextPassword);

		// proxy settings 
		final EditText editTextHostName = (EditText) layout.findViewById(R.id.editText_hostname);
		final EditText editTextHostPort = (EditText) layout.findViewById(R.id.editText_hostport);
		final EditText editTextBypass = (EditText) layout.findViewById(R.id.editText_bypass);

		// IP settings
		final EditText editTextIp = (EditText) layout.findViewById(R.id.editText_ip);
		final EditText editTextGateway = (EditText) layout.findViewById(R.id.editText_gateway);
		final EditText editTextPrefixLength = (EditText) layout.findViewById(R.id.editText_prefix_length);
		final EditText editTextDns1 = (EditText) layout.findViewById(R.id.editText_dns1);
		final EditText editTextDns2 = (EditText) layout.findViewById(R.id.editText_dns2);

		// A known value is used directly as the spinner position and locked, so positions 0, 1 and
		// 2 receive what AddNetworkListFragment derives for open, WEP and WPA rows; -1 leaves the
		// choice to the user.
		if (security != -1) {
			securitySpinner.setSelection(security);
			securitySpinner.setEnabled(false);
		} else {
			securitySpinner.setEnabled(true);
		}

		securitySpinner.setOnItemSelectedListener(new SecuritySpinnerListener(this, passwordLayout));

		proxySpinner.setOnItemSelectedListener(new ProxySpinnerListener(this, proxyLayout));

		ipSpinner.setOnItemSelectedListener(new IpSpinnerListener(this, ipLayout));

		advancedCheckBox.setOnCheckedChangeListener(new AdvancedCheckListener(this, advancedLayout));

		showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordCheckListener(this, passwordEditText));

		// The save listener gets every input view plus forNewNetwork, so a field added to the
		// layout must also be passed here to be saved.
		builder.setPositiveButton(R.string.save_button, 
				new SaveNetworkListener (this, securitySpinner, cidEditText, advancedCheckBox, showPasswordCheckBox, 
										proxySpinner, ipSpinner,
										passwordEditText, editTextHostName, editTextHostPort, editTextBypass, 
										editTextIp, editTextGateway, editTextPrefixLength, editTextDns1, editTextDns2, 
										forNewNetwork));
		builder.setNegativeButton(R.string.cancel_button, new CancelAddNetworkListener(this));

		builder.create().show();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_network_activity);

		Intent intent = new Intent(AddNetworkActivity.this, TKService.class);
		startService(intent);

		// Set before any dialog can open, since showAddNetworkDialog inflates its layout with it.
		inflater = LayoutInflater.from(this);

		TextView actionBarText = (TextView) findViewById(R.id.actionBar_title);
		Button actionBarButton = (Button) findViewById(R.id.actionBar_icon);
		Button newNetworkButton = (Button) findViewById(R.id.new_network_button);

		actionBarButton.setBackgroundResource(R.drawable.btn_back_add_network);

		actionBarText.setText(getResources().getString(R.string.add_network_main_title));

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		actionBarButton.setOnClickListener(new BackButtonListener(this));
		newNetworkButton.setOnClickListener(new NewNetworkButtonListener(this));

		// Wi-Fi off: a prompt with its own text and listeners replaces the scan. Wi-Fi on: a scan
		// is requested, and the list fragment listens for its SCAN_RESULTS_AVAILABLE_ACTION
		// broadcast.
		if(!wifiManager.isWifiEnabled())
		{		        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setCancelable(true);
	        builder.setMessage(this.getText(R.string.dialog_service_deactivate));
	        builder.setTitle(this.getText(R.string.dialog_deactivate));
	        builder.setPositiveButton(this.getText(R.string.continue_button), new EnableWifiOnCreateListener(this))
	               .setNegativeButton(this.getText(R.string.cancel_button), new CancelOnCreateListener(this));
	        builder.show();
		}else{
			wifiManager.startScan();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackScreen(this, "AddNetwork");
	}
}
