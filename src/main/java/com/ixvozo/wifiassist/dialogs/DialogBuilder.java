/*
 * Builds and shows the app's dialogs: option lists for a tapped network, the add-network form, the
 * secure-hotspot confirm screen, and three floating bubbles (VPN, Wi-Fi off, location learned).
 * The static dialogOpen flag is shared state across them. Each option dialog sets it when shown,
 * the add-network and confirm dialogs refuse to open while it is set, the bubbles stay hidden
 * while it is set, and DialogDismissReset clears it when the not-connected options dialog is
 * dismissed. Bubbles also share bubbleShown and currentBubble: a bubble is shown only while
 * bubbleShown is false, and dismissBubbles closes the current one when WiFiApp state no longer
 * matches. Helpers such as configureSecurity, prioritizeCurrentNetwork and
 * rememberNetworkSelection are package-private, so other classes in this package can call them.
 */
package com.ixvozo.wifiassist.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.fragments.MainFragment;
import com.ixvozo.wifiassist.fragments.NetworkListFragment;
import com.ixvozo.wifiassist.prefs.AssistantPrefs;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.util.DisplayUtils;
import com.ixvozo.wifiassist.util.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Factory class which builds specialized dialogs like the "what would you like to do with this network" one
 */
public class DialogBuilder {
	
	/**
	 * Shared gate for modal dialogs, true from the moment one is shown until a dismiss listener
	 * clears it. Bubble methods read it to stay hidden, and showAddNetworkDialog and
	 * showVpnConfirm return early while it is true.
	 */
	public static AtomicBoolean dialogOpen = new AtomicBoolean(false);
	/**
	 * Set whenever any of the three bubbles is actually shown. Each bubble method builds its
	 * dialog in full but shows it only while this is false.
	 */
	public static boolean bubbleShown = false;
	/**
	 * Record which bubble is up; dismissBubbles matches these flags against WiFiApp.wifiState to
	 * decide whether currentBubble must go.
	 */
	public static boolean vpnBubbleShown = false;
	public static boolean hotspotBubbleShown = false;
	public static boolean wifiOffBubbleShown = false;
	/**
	 * The last bubble shown, kept so dismissBubbles can close it; null until a bubble has been
	 * shown.
	 */
	private static Dialog currentBubble = null;
	
	/**
	 * Runs at the start of every bubble method, so a bubble that no longer fits the state closes
	 * first. By WiFiApp.wifiState: 0 dismisses on the VPN or hotspot flag, 1 on any of the three
	 * flags, 2 on the Wi-Fi-off flag, and 3 on the Wi-Fi-off flag or else on the VPN flag once
	 * vpnState is not 0. Any other state does nothing, and no flag is cleared here.
	 */
	public static void dismissBubbles(){
		switch(WiFiApp.wifiState){
			case 0:
				if(vpnBubbleShown || (hotspotBubbleShown && currentBubble != null)){
					currentBubble.dismiss();
				}
				break;
				
			case 1:
				if(vpnBubbleShown || hotspotBubbleShown || (wifiOffBubbleShown && currentBubble != null)){
					currentBubble.dismiss();
				}
				break;
				
			case 2:
				if(wifiOffBubbleShown && currentBubble != null){
					currentBubble.dismiss();
				}
				break;
				
			case 3:
				if(wifiOffBubbleShown && currentBubble != null){
					currentBubble.dismiss();
				}else{
					if (vpnBubbleShown && currentBubble != null && WiFiApp.vpnState != 0){
						currentBubble.dismiss();
					}
				}
				break;
		}
	}

	/**
	 * Wires the add-network form. A securityType other than -1 presets and locks the security
	 * spinner, so 2 selects item 2 and disables it, while -1 leaves the spinner free. Each spinner
	 * shows or hides its own section, the advanced box toggles the advanced block, and the
	 * show-password box toggles password visibility. Both text watchers are handed the dialog.
	 * Needs the created AlertDialog, so it must be called after builder.create().
	 */
	private static void bindAddNetworkListeners(int securityType, CheckBox advancedCheckBox, CheckBox showPasswordCheckBox, 
												LinearLayout advancedSettingsLayout, LinearLayout proxyLayout, LinearLayout ipLayout, LinearLayout passwordLayout, 
												Spinner securitySpinner, Spinner spinnerProxy, Spinner spinnerIP,
												EditText password, final AlertDialog dialog, EditText networkName) {
		if (securityType != -1) {
			securitySpinner.setSelection(securityType);
			securitySpinner.setEnabled(false);
		} else {
			securitySpinner.setEnabled(true);
		}
		securitySpinner.setOnItemSelectedListener(new FirstLayoutVisibilitySelectedListener(passwordLayout));
		spinnerProxy.setOnItemSelectedListener(new SecondLayoutVisibilitySelectedListener(proxyLayout));
		spinnerIP.setOnItemSelectedListener(new ThirdLayoutVisibilitySelectedListener(ipLayout));
		advancedCheckBox.setOnCheckedChangeListener(new LayoutToggleCheckedListener(advancedSettingsLayout));
		showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityCheckedListener(password));
		
		password.addTextChangedListener(new PasswordTextWatcher(dialog));
			
		networkName.addTextChangedListener(new SsidTextWatcher(dialog));
	}

	/**
     * prioritize the current connected network, because Android prioritizes by the last used network
     * and not by the actually connected network so we need to make sure that the chosen connected
     * network is the one chosen by the user and not random
	 */
	static void prioritizeCurrentNetwork(Context context){
    	WifiManager mWifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	if (mWifi.isWifiEnabled()){
	    	ConnectivityManager conMan = (ConnectivityManager) 
	  		      context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	WifiInfo info = mWifi.getConnectionInfo();
			// Only a real connection counts: the Wi-Fi NetworkInfo is connected, a WifiInfo
			// exists, and the SSID is null or free of the "<unknown ssid>" placeholder.
			if (netInfo.isConnected() && info != null && (info.getSSID() == null || !info.getSSID().contains("<unknown ssid>"))) {
				List<WifiConfiguration> apList = mWifi.getConfiguredNetworks();
				if(apList != null){
					// Finds the saved configuration whose networkId matches the live connection,
					// sets its priority to 1, writes it back and saves. The loop stops at the
					// first match, and a null list skips the whole step.
					for (WifiConfiguration config : apList) {
						if(config.networkId == info.getNetworkId()){
							config.priority = 1;
							mWifi.updateNetwork(config);
							mWifi.saveConfiguration();
							break;
						}
					}
				}
			}
    	}
	}
	/**
	 * show the vpn bubble
	 * @param context
	 * @param offset
	 */
	public static void showVpnBubble(final Context context,  final int offset){
		// Closes a stale bubble before deciding whether to show this one.
		dismissBubbles();
		boolean isMenuOpen = AssistantActivity.menuOpen.get();
		// Shown only when no dialog or menu is open, wifiState is 3, vpnState is 0, and the
		// VPN-bubble preference is on.
		if(!dialogOpen.get() && ! isMenuOpen && WiFiApp.wifiState == 3 &&
				WiFiApp.vpnState == 0
				&& AssistantPrefs.isBubbleVpn() && (WiFiApp.wifiState == 3
				|| WiFiApp.vpnState == 0)){
			
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			final Resources resources = context.getResources();
			dialog.setContentView(R.layout.dialog_bubble_vpn);
			dialog.setCanceledOnTouchOutside(false);
			
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			// Top-centred and pushed down by offset plus an extra margin picked by API level. With
			// offset 100 and a 24 px margin, y is 124.
			wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			wlp.y = offset;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				wlp.y += resources.getDimensionPixelSize(R.dimen.bubble_learning_extra_top_margin);
			} else {
				wlp.y += resources.getDimensionPixelSize(R.dimen.bubble_learning_extra_top_margin_pre_JellyBean);
			}
			
			window.setAttributes(wlp);
			
			
			final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkbox);
			
			View cross = dialog.findViewById(R.id.cross);
			
			// When the layout has no cross view, no close listener is attached. Touches outside
			// don't cancel the bubble either.
			if(cross != null){
				cross.setOnClickListener(new ClearAndDismissClickListener(context, dialog, checkBox));
			}
			
			dialog.setOnDismissListener(new BubbleVpnDismissListener(context));
			
			dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Bounce_UP;
			
			// Shown only when no other bubble is up. The nav drawer is closed first when the
			// context is an AssistantActivity. The bubble is then recorded as current and a timed
			// analytics event starts.
			if (!bubbleShown) {
				if (context instanceof AssistantActivity){
					((AssistantActivity)context).closeNavDrawer();
				}
				dialog.show();
				bubbleShown = true;
				vpnBubbleShown = true;
				AnalyticsTracker.trackTimedEvent(context, "Bubble", "VPN", "Display", null);
				currentBubble = dialog;
			}
		}
	}
	
	/**
	 * Option list for a network that is not connected. The title comes from the key's SSID, the
	 * items from not_connected_array, and taps go to HotspotItemClickListener along with the
	 * adapter and the dialog. Sets dialogOpen without checking it first, and DialogDismissReset
	 * clears it on any dismiss.
	 */
	public static void showNotConnectedOptions(final Context context, final NetworkListAdapter adapter, final WifiNetworkInfo selectedNetwork) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_network_options,
		                               null);
 
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		final AlertDialog alertD = alertDialogBuilder.create();
		alertD.show();
		dialogOpen.set(true);
		alertD.setOnDismissListener(new DialogDismissReset());
		
		// The key is taken from the key field. Surrounding double quotes are stripped for the
		// title, e.g. "\"Home\"" is shown as Home.
		final String ssidKey = selectedNetwork.key;
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(WifiNetworkKey.extractSsid(ssidKey).replace("\"", ""));
		
		ListView listView = (ListView)layout.findViewById(R.id.option_list);
		
		Resources res = context.getResources();
	    // The order of items in the array is the order of positions the item listener receives.
	    String[] textList = res.getStringArray(R.array.not_connected_array);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				R.layout.option_textview, R.id.text1, textList);
		listView.setAdapter(dataAdapter);
		
		listView.setOnItemClickListener(new HotspotItemClickListener(context, selectedNetwork, adapter, ssidKey, null, alertD));
	}

	/**
	 * Shows add network dialog
	 */
	public static synchronized void showAddNetworkDialog(final Context ctx, final NetworkListAdapter adapter, String ssid, int securityType){
		// Check-then-set under the class lock: while any dialog is open, a call returns without
		// building anything.
		boolean allowDialog = false;
		allowDialog = !dialogOpen.get();
		if(allowDialog){
			dialogOpen.set(true);
		}else{
			return;
		}
		
		final boolean addNeedsToSelectFromList;
		
		// A null ssid means the user types the name; this choice reaches the save listener as
		// addNeedsToSelectFromList.
		if (ssid != null)
			addNeedsToSelectFromList = false;
		else
			addNeedsToSelectFromList = true;
									
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// ctx must be an Activity, because this cast fails for any other Context.
		LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
		View theView = inflater.inflate(R.layout.dialog_add_network, null);


		
		final CheckBox advancedSettings = (CheckBox) theView.findViewById(R.id.checkBox_advanced);
		final CheckBox showPassword = (CheckBox) theView.findViewById(R.id.checkBox_show_password);
		final LinearLayout advancedSettingsLayout  = (LinearLayout) theView.findViewById(R.id.layout_advanced);
		final LinearLayout proxyLayout = (LinearLayout) theView.findViewById(R.id.layout_proxy);
		final LinearLayout ipLayout = (LinearLayout) theView.findViewById(R.id.layout_ip);
		final LinearLayout passwordLayout = (LinearLayout) theView.findViewById(R.id.layout_password);
		
		final Spinner spinnerSecurity = (Spinner) theView.findViewById(R.id.spinner_security);
		final Spinner spinnerProxy = (Spinner) theView.findViewById(R.id.spinner_proxy);
		final Spinner spinnerIP = (Spinner) theView.findViewById(R.id.spinner_ip);
		
		final EditText networkName = (EditText) theView.findViewById(R.id.edit_ssid);
	
		final EditText password = (EditText) theView.findViewById(R.id.editTextPassword);
		
		// Proxy
		final EditText editTextHostname = (EditText) theView.findViewById(R.id.editText_hostname);
		final EditText editTextHostport = (EditText) theView.findViewById(R.id.editText_hostport);
		final EditText editTextBypass = (EditText) theView.findViewById(R.id.editText_bypass);
		
		// IP
		final EditText editTextIP = (EditText) theView.findViewById(R.id.editText_ip);
		final EditText editTextGateway = (EditText) theView.findViewById(R.id.editText_gateway);
		final EditText editTextPrefixLength = (EditText) theView.findViewById(R.id.editText_prefix_length);
		final EditText editTextDNS1 = (EditText) theView.findViewById(R.id.editText_dns1);
		final EditText editTextDNS2 = (EditText) theView.findViewById(R.id.editText_dns2);
			
	
		builder.setView(theView);
		

		builder.setTitle(R.string.add_network_main_title);
		// The advanced checkbox is hidden, so the proxy and IP block cannot be opened from this
		// form.
		advancedSettings.setVisibility(View.GONE);
		
		int buttonText;
		
		// A known ssid fills and locks the name field and uses the connect_button label. Otherwise
		// the field stays editable and the button uses save_button.
		if (ssid != null){
			networkName.setText(ssid);
			networkName.setEnabled(false);
			buttonText = R.string.connect_button;
		} else {
			networkName.setEnabled(true);
			buttonText = R.string.save_button;
		}
		final WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	
		builder.setNegativeButton(R.string.cancel_button, new ConnectDialogCancelListener());
		
		// The save listener receives every field plus the WifiManager and the adapter, and reads
		// them when the button is pressed.
		builder.setPositiveButton(buttonText, new NewNetworkSaveListener(spinnerSecurity, advancedSettings, showPassword, 
				spinnerProxy, spinnerIP, networkName, password, editTextHostname, editTextHostport, editTextBypass, editTextIP, editTextGateway, 
				editTextPrefixLength, editTextDNS1, editTextDNS2, addNeedsToSelectFromList, wifiManager, adapter));
				
		// Create the alert dialog
		final AlertDialog alertD = builder.create();
		
		// On dismiss this dialog uses AddNetworkDismissListener rather than DialogDismissReset.
		alertD.setOnDismissListener(new AddNetworkDismissListener());
		
		bindAddNetworkListeners(securityType, advancedSettings, showPassword, advancedSettingsLayout, 
				proxyLayout, ipLayout, passwordLayout, spinnerSecurity, spinnerProxy,
				spinnerIP, password, alertD, networkName);

		// The buttons are looked up only after show(), once AlertDialog has created them. The
		// positive button starts disabled when securityType is above 0 or ssid is null or empty.
		// With ssid Home and securityType 0 it stays enabled.
		alertD.show();
		if(securityType > 0){
			alertD.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
		
		if(ssid == null || ssid.isEmpty()){
			alertD.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
		
	}
		
	
	/**
	 * Same layout and flow as the not-connected options, but the items come from connected_array
	 * and taps go to ExistingNetworkItemClickListener, which gets no adapter.
	 */
	public static void showConnectedOptions(final Context context, final WifiNetworkInfo selectedNetwork) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_network_options,
		                               null);
 
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		final AlertDialog alertD = alertDialogBuilder.create();		
		alertD.show();
		// This dialog is not gated on dialogOpen. It sets the flag, and
		// ConnectedOptionsDismissListener takes over on dismiss.
		dialogOpen.set(true);
		alertD.setOnDismissListener(new ConnectedOptionsDismissListener());
		
		final String ssidKey = selectedNetwork.key;
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(WifiNetworkKey.extractSsid(ssidKey).replace("\"", ""));
		
		ListView listView = (ListView)layout.findViewById(R.id.option_list);
		
		Resources res = context.getResources();
	    String[] textList = res.getStringArray(R.array.connected_array);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				R.layout.option_textview, R.id.text1, textList);
		listView.setAdapter(dataAdapter);
		
		listView.setOnItemClickListener(new ExistingNetworkItemClickListener(context, selectedNetwork, ssidKey, null, alertD));
	}

	/**
	 * Writes the advanced checkbox, the three spinner positions, the hostname, the port and the
	 * prefix length to Logger under the DialogBuilder tag. It changes no view.
	 */
	static void logAddNetworkFields(
			CheckBox advancedSettings, CheckBox showPassword,
			Spinner spinnerSecurity, Spinner spinnerProxy, Spinner spinnerIP,
			EditText networkName, EditText password,
			EditText editTextHostname, EditText editTextHostport,
			EditText editTextBypass, EditText editTextIP,
			EditText editTextGateway, EditText editTextPrefixLength,
			EditText editTextDNS1, EditText editTextDNS2) {
		Logger.log("DialogBuilder", "TEST: advancedSettings: " + advancedSettings.isChecked());
		Logger.log("DialogBuilder", "TEST: spinner_security: " + spinnerSecurity.getSelectedItemPosition());
		Logger.log("DialogBuilder", "TEST: spinner_proxy: " + spinnerProxy.getSelectedItemPosition());
		Logger.log("DialogBuilder", "TEST: spinner_ip: " + spinnerIP.getSelectedItemPosition());
		
		Logger.log("DialogBuilder", "TEST: editText_hostname: " + editTextHostname.getText());
		Logger.log("DialogBuilder", "TEST: editText_hostport: " + editTextHostport.getText());
		
		Logger.log("DialogBuilder", "TEST: editText_prefix_length: " + editTextPrefixLength.getText());
	}

	/**
	 * Fills networkConfig for the chosen security index. 0 sets key management to NONE, 1 stores a
	 * WEP key in slot 0, and 2 or higher stores the password as a quoted preSharedKey with
	 * WPA_PSK. Every case enables the config and sets priority 40, above the 1 that
	 * prioritizeCurrentNetwork assigns. Key management is cleared first only for indexes 0 and 1.
	 */
	static void configureSecurity(EditText password,
			int securityType, WifiConfiguration networkConfig) {
		// WifiConfiguration takes a quoted SSID, so Home becomes "Home"; a name that already
		// starts with a quote is left as is.
		if (!networkConfig.SSID.startsWith("\"")) {
			networkConfig.SSID = "\"" + networkConfig.SSID + "\"";
		}
		networkConfig.status = WifiConfiguration.Status.ENABLED;
		networkConfig.priority = 40;
		if (securityType < 2) {
			networkConfig.allowedKeyManagement.clear();
			//Open
			if (securityType == 0) {
				networkConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				networkConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				networkConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				networkConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				networkConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			}
			
			
			//WEP
			if (securityType == 1) {		
				String rawPass = password.getText().toString();
				// Hex text of length 10, 26 or 58 is stored raw. Any other text is wrapped in
				// quotes, and that includes a non-hex string of those lengths, which falls through
				// to default. So A1B2C3D4E5 stays as typed, while password12 becomes "password12".
				switch (rawPass.length()) {
				/* Length of 10, 26, or 58 are possible for WEP, else close enough to ASCII */
					case 10: 
					case 26: 
					case 58:
						if (rawPass.matches("[0-9A-Fa-f]*")){
							networkConfig.wepKeys[0] = rawPass;
							break;
						}
					default: 
						networkConfig.wepKeys[0] = "\"" + rawPass + "\""; 
						break;
					}
				
				// Slot 0 holds the key, so slot 0 is the transmit key.
				networkConfig.wepTxKeyIndex = 0;
				
				networkConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				networkConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				networkConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				
				networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				networkConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				networkConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				networkConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				networkConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			}
			
		} else {
			// The password is taken at any length and quoted as a passphrase, so secret becomes
			// "secret".
			networkConfig.preSharedKey = "\"" + password.getText().toString() + "\"";
			
			networkConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			networkConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			networkConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			networkConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			networkConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			networkConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		}
	}
	
	/**
	 * Copies the tapped network's id, SSID and security into WiFiApp's static fields;
	 * selectedNetwork.configuration must be non-null.
	 */
	static void rememberNetworkSelection(final WifiNetworkInfo selectedNetwork) {
		WiFiApp.networkId = selectedNetwork.configuration.networkId;
		WiFiApp.lastSsid = selectedNetwork.ssid;
		WiFiApp.lastSecurity = NetworkListFragment.securityOf(selectedNetwork);
	}
	
	/**
	 * show confirm dialog for always secure hotspot settings
	 * @param fragment main fragment
	 */
	public static void showVpnConfirm(MainFragment fragment) {
		// Refuses to open while another dialog is up; otherwise it claims the flag before
		// building.
		boolean allowDialog = false;
		allowDialog = !dialogOpen.get();
		if(allowDialog){
			dialogOpen.set(true);
		}else{
			return;
		}
		// The fragment must be attached to an AssistantActivity, or this cast fails.
		final AssistantActivity activity = (AssistantActivity)fragment.getActivity();
		AnalyticsTracker.trackEvent(activity, "SecureHotspot");				
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_vpn_confirm);
		dialog.setCanceledOnTouchOutside(true);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.vpn_auto_checkbox);
		checkBox.setOnCheckedChangeListener(new SecureHotspotAlwaysOnCheckedListener(activity));		
		
		WifiNetworkKey currentNetwork = AssistantService.getCurrentNetwork(activity);
		String currentSsid = currentNetwork.getSsid();
		
		TextView ssid = (TextView)dialog.findViewById(R.id.wifi_name);
		ssid.setText(currentSsid);
		// The dialog takes the full width and the content height from DisplayUtils.
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = DisplayUtils.getContentHeight(activity);
		window.setAttributes(wlp);
		// ContinueNoVpnDismissListener runs on every dismiss, including a touch outside, because
		// touch-outside cancel is on. The dismiss button and the confirm button each get their own
		// listener along with the dialog.
		dialog.setOnDismissListener(new ContinueNoVpnDismissListener(activity));
		dialog.findViewById(R.id.vpn_dissmiss).setOnClickListener(new ContinueNoVpnClickListener(activity, dialog));
		
		dialog.findViewById(R.id.vpn_confirm_button).setOnClickListener(new ContinueWithCheckClickListener(
			fragment, dialog, checkBox, activity));
		dialog.show();
	}

	/**
	 * Option list for a network that is out of range. The items come from out_of_range_array, taps
	 * go to NetworkForgetItemClickListener, and ResetFlagOnDismissListener runs on dismiss.
	 */
	public static void showOutOfRangeOptions(final Context context, final NetworkListAdapter adapter, final WifiNetworkInfo selectedNetwork) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_network_options,
		                               null);
 
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		final AlertDialog alertD = alertDialogBuilder.create();		
		alertD.show();
		dialogOpen.set(true);
		alertD.setOnDismissListener(new ResetFlagOnDismissListener());
		
		final String ssidKey = selectedNetwork.key;
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(WifiNetworkKey.extractSsid(ssidKey).replace("\"", ""));
		
		ListView listView = (ListView)layout.findViewById(R.id.option_list);
		
		Resources res = context.getResources();
	    String[] textList = res.getStringArray(R.array.out_of_range_array);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				R.layout.option_textview, R.id.text1, textList);
		listView.setAdapter(dataAdapter);
		
		listView.setOnItemClickListener(new NetworkForgetItemClickListener(selectedNetwork, context, adapter, ssidKey, null, alertD));
	}

	/**
	 * Option list shown while Wi-Fi is off. The items come from wifi_off_array, and taps go to
	 * NetworkSettingsItemClickListener, which gets neither the adapter nor selectedNetwork.
	 */
	public static void showWifiOffOptions(final Context context, final NetworkListAdapter adapter, final WifiNetworkInfo selectedNetwork) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_network_options,
		                               null);
 
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(layout);
		final AlertDialog alertD = alertDialogBuilder.create();		
		alertD.show();
		dialogOpen.set(true);
		// Dismiss is handled by ResetHotspotFlagOnDismissListener, so resetting the flag depends on
		// that listener.
		alertD.setOnDismissListener(new ResetHotspotFlagOnDismissListener());
		
		final String ssidKey = selectedNetwork.key;
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(WifiNetworkKey.extractSsid(ssidKey).replace("\"", ""));
		
		ListView listView = (ListView)layout.findViewById(R.id.option_list);
		
		Resources res = context.getResources();
	    String[] textList = res.getStringArray(R.array.wifi_off_array);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				R.layout.option_textview, R.id.text1, textList);
		listView.setAdapter(dataAdapter);
		
		listView.setOnItemClickListener(new NetworkSettingsItemClickListener(context, ssidKey, null, alertD));
	}
	
	/**
	 * @param location attached view frame location
	 */
	public static void showWifiOffBubble(final int[] location, final Context context, final int offset) {		
		// Closes a stale bubble first, then returns early on the conditions below.
		dismissBubbles();
		boolean isMenuOpen = AssistantActivity.menuOpen.get();
		// Besides an open dialog or menu, this bubble is also held back while the assistant is
		// paused or Wi-Fi was switched off from the app.
		if(dialogOpen.get() || isMenuOpen || WiFiApp.assistantPaused || WiFiApp.wifiPausedFromUi){
			return;
		}
		// The bounce-down style is used twice: here as the dialog theme, and later as its window
		// animation.
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Bounce_Down);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(LayoutInflater.from(context).inflate(
				R.layout.dialog_bubble_wifi_off, null));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(false);
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP;
		// Placed at the anchor's on-screen location, at full width with a side margin and wrapped
		// height.
		wlp.x = location[0]; 
		wlp.y = location[1];
		// A fraction of the width: 20 pixels of it.
		wlp.horizontalMargin = 20f / context.getResources().getDisplayMetrics().widthPixels;
		wlp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wlp);
		// The cross view is used without a null check, so this layout must contain it.
		final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkbox);
		dialog.findViewById(R.id.cross).setOnClickListener(new WifiBubbleDismissCheckClickListener(dialog, checkBox));
		
		dialog.setOnDismissListener(new BubbleAssistantOffDismissListener(context));
		dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Bounce_Down;
		
		// Shown only when no bubble is up. When it is shown, the drawer closes, both flags and
		// currentBubble are set, and a timed analytics event starts.
		if (!bubbleShown) {
			if (context instanceof AssistantActivity){
				((AssistantActivity)context).closeNavDrawer();
			}
			dialog.show();
			bubbleShown = true;
			wifiOffBubbleShown = true;
			AnalyticsTracker.trackTimedEvent(context, "Bubble", "AssistantOff", "Display", null);
			currentBubble = dialog;
		}	
	}

	/** Show bubble about the location learned
	 * @param location attached view frame location
	 */
	public static void showLocationLearnedBubble(final int[] location, final Context context, final int offset, final int listSize) {
		// Closes a stale bubble, then stays hidden while a dialog or the menu is open.
		dismissBubbles();
		boolean isMenuOpen = AssistantActivity.menuOpen.get();
		
		if(dialogOpen.get() || isMenuOpen){
			return;
		}
		final Resources resources = context.getResources();
		final Dialog dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(LayoutInflater.from(context).inflate(
				R.layout.dialog_buuble_location_learned, null));
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;		
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.y = offset;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			wlp.y += resources.getDimensionPixelSize(R.dimen.bubble_learning_extra_top_margin);
		} else {
			wlp.y += resources.getDimensionPixelSize(R.dimen.bubble_learning_extra_top_margin_pre_JellyBean);
		}
		
		// x is the anchor's left edge plus activity_small_vertical_margin. y is offset plus the
		// API-level margin, as in the VPN bubble.
		wlp.x = location[0]+context.getResources().getDimensionPixelSize(R.dimen.activity_small_vertical_margin);
	
		window.setAttributes(wlp);
		
		// listSize is passed on to the dismiss listener; this method makes no other use of it.
		dialog.setOnDismissListener(new BubbleHotspotDismissListener(context, listSize));
		
		final CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkbox);
		dialog.findViewById(R.id.cross).setOnClickListener(new DialogDismissCheckClickListener(dialog, checkBox));
		
		dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Bounce_Down;
		if (!bubbleShown) {
			if (context instanceof AssistantActivity){
				((AssistantActivity)context).closeNavDrawer();
			}
			dialog.show();
			bubbleShown = true;
			hotspotBubbleShown = true;
			AnalyticsTracker.trackTimedEvent(context, "Bubble", "HotspotAutomation", "Display", null);
			currentBubble = dialog;
		}	
		// Runs whenever the early checks pass, even when the bubble stayed hidden because another
		// was already up.
		AssistantService.lastCellSsid = "";
	}
}
