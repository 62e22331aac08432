/*
 * Drives the main screen from shared state in WiFiApp: the wifi and VPN state codes pick the
 * button image, the two text lines and whether the spinner replaces the button. Clicks enter
 * through onMainButtonClick, which toggles wifi or passes to onVpnButtonClick; VPN starts go
 * through LoginTask or VpnStartHelper, and stops go through stopVpn, each followed by refreshUi.
 * VPN callbacks arrive in onState and updateState, which set connectionState and post UI work back
 * through VpnFailedRunnable or a StatusTask. Timeout and scan threads read the connecting,
 * scanning and start-time fields. onResume registers the wifi receiver and the VPN listener and
 * starts scanning, and onPause undoes all three, so the two must stay paired.
 */
package com.ixvozo.wifiassist.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.backend.LoginTask;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.ixvozo.wifiassist.receivers.SupplicantStateReceiver;
import com.ixvozo.wifiassist.prefs.AssistantPrefs;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.util.ToastUtils;
import com.sdk.vpn.api.VpnCredentials;
import com.sdk.vpn.connection.ConnectionState;
import com.sdk.vpn.connection.VpnActivityCallback;
import com.sdk.vpn.connection.VpnController;
import com.sdk.vpn.connection.VpnStartHelper;

import de.blinkt.openvpn.OpenVPN;
import de.blinkt.openvpn.OpenVPN.ConnectionStatus;
import de.blinkt.openvpn.OpenVPN.StateListener;
import de.blinkt.openvpn.OpenVpnManagementThread;

/**
 * Main screen. One button reflects the wifi and VPN state codes; this fragment starts and stops
 * the VPN, toggles wifi and takes VPN state callbacks through VpnActivityCallback and StateListener.
 */
public class MainFragment extends Fragment implements VpnActivityCallback, StateListener {

	/**
	 * Occupies the button's place: while a connect is shown the spinner is VISIBLE and vpnButton
	 * GONE, and the reverse once it ends.
	 */
	private ImageView vpnSpinner;
	/**
	 * Package-private because AnchorLayoutListener measures it. It is also the main click target,
	 * wired to MainButtonClickListener in onCreateView.
	 */
	ImageView vpnButton;
	private TextView vpnStatusMessage;
	/**
	 * AnchorLayoutListener subtracts its height from the anchor's y. It shows either the SSID or a
	 * wifi-off or disconnected message.
	 */
	TextView hotspotName;
	private TextView statusText;
	/**
	 * Null until the first global layout pass, so readers such as updateVpnButton check it first.
	 * Index 0 holds half the root width, not the button's left edge.
	 */
	public static int[] anchorPosition;// position of the vpn button on screen


	/**
	 * Set in showConnecting just before a VpnTimeoutThread starts. A later start moves it forward,
	 * so an older timeout thread finds too little elapsed time and does nothing.
	 */
	long vpnStartTime;// launch VPN requested time
	/**
	 * Opened in onCreateView and closed in onDestroyView, so the methods that use it must run
	 * between the two.
	 */
	private WifiDatabase connectionHelper;
	/**
	 * Trust choice last stored by selectHotspot, or -1 when there was no current network.
	 */
	static public int selectedHotspot = 0;
	/**
	 * 60000 ms = 60 s before VpnTimeoutThread stops a VPN connect that is still shown as
	 * connecting.
	 */
	final int vpnStartTimeoutMs = 60000;
	/**
	 * 120000 ms = 2 min before ConnectTimeoutThread refreshes a wifi connect that is still
	 * pending.
	 */
	final int connectTimeoutMs = 120000;
	/**
	 * 20000 ms = 20 s between WifiScanThread scans.
	 */
	final int scanIntervalMs = 20000;
	/**
	 * Loaded once in onActivityCreated and set to repeat forever. showConnecting and
	 * startWifiConnect start it, and hideConnecting cancels it.
	 */
	private Animation spinAnimation = null;
	private Animation slideDownAnimation = null;
	View rootView;
	Context context;
	private FragmentActivity activity;
	private TrustFlowBuilder dropdownController;
	/**
	 * Written by the VPN callbacks onState and updateState, and read later by StatusTask on the UI
	 * thread.
	 */
	ConnectionState connectionState = ConnectionState.NOTCONNECTED;
	/**
	 * True while either the VPN or the wifi spinner is shown. It keeps showConnecting and
	 * startWifiConnect from starting twice, and tells both timeout threads whether their connect
	 * is still pending.
	 */
	public boolean connecting = false;
	/**
	 * Chooses in setupDropdown between showState(-1) and the expanded state view.
	 */
	private boolean dropdownExpanded = false;
	/**
	 * Loop condition for WifiScanThread; stopScanning also interrupts the thread's current 20 s
	 * wait, which ends the thread.
	 */
	boolean scanning = false;

	/**
	 * Must run first in onCreateView: it captures the activity and inflates rootView, which every
	 * later view lookup depends on. The layout listener then records the anchor after each layout
	 * pass.
	 */
	private void initViews(LayoutInflater inflater, ViewGroup container) {
		context = getActivity();
		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		vpnSpinner = (ImageView) rootView.findViewById(R.id.vpn_spinner);
		vpnStatusMessage = (TextView) rootView
				.findViewById(R.id.vpn_status_message);
		vpnButton = (ImageView) rootView.findViewById(R.id.vpn_button);
		hotspotName = (TextView) rootView.findViewById(R.id.hotspot_name);
		statusText = (TextView) rootView.findViewById(R.id.status);

		ViewTreeObserver vto = vpnButton.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new AnchorLayoutListener(this));

	}

	/**
	 * A new WifiScanThread is made on each resume. The flag is set before start so the thread's
	 * first loop check passes.
	 */
	private void startScanning() {
		scanning = true;
		scanThread = new WifiScanThread(this);
		scanThread.start();
	}

	/**
	 * The thread is interrupted, so it ends now and not after its current wait, when a resume may
	 * have set the flag again.
	 */
	private void stopScanning() {
		scanning = false;
		// Uses the thread made by the last startScanning, so this needs a prior onResume.
		scanThread.interrupt();
	}

	/**
	 * Builds the trust dropdown controller with this fragment as its listener, and attaches the
	 * header click that expands or collapses the details.
	 */
	private void setupDropdown() {
		View dropdownHeader = rootView.findViewById(R.id.dropdown_header);
		dropdownController = new TrustFlowBuilder();
		dropdownController.setListener(this);

		dropdownController.setRootView(rootView.findViewById(R.id.dropdown));
		if (!dropdownExpanded)
			dropdownController.showState(-1);
		else
			dropdownController.showStateView(getActivity(),
					rootView.findViewById(R.id.dropdown));
		ImageView expand_icon = (ImageView) rootView
				.findViewById(R.id.icon_expand);
		dropdownHeader.setOnClickListener(new DropdownClickListener(this,
				expand_icon));
	}

	// wifi state: 0 off, 1 disconnected, 2 connecting, 3 connected;
	// vpn state: 0 off, 1 connecting, 2 on
	private void updateStatusText() {
		Resources r = getResources();
		int wifiState = WiFiApp.getWifiState();
		int vpnState = WiFiApp.vpnState;
		// Stays empty when no branch matches. For example, wifiState 3 with vpnState 1 clears the
		// status text, which refreshUi does after showConnecting has written its connecting
		// message.
		String txt = "";
		if (wifiState == 3) {
			if (vpnState == 2) {
				txt = r.getString(R.string.main_status2_wifi_connected_vpn_on);
			} else if (vpnState == 0) {
				txt = r.getString(R.string.main_status2_wifi_connected_vpn_off);
			}
		} else if (wifiState == 0) {
			txt = r.getString(R.string.main_status2_wifi_off_vpn_off);
		} else if (wifiState == 1) {
			txt = r.getString(R.string.main_status2_wifi_disc_vpn_off);
		} else if (wifiState == 2) {
			// While wifi is connecting, the connection status is shown instead of a message string.
			txt = WiFiApp.connectionStatus;
		}
		statusText.setText(txt);
	}

	/**
	 * Takes the SSID from the current network key. With wifiState 3 and vpnState 1 no branch sets
	 * the label, so the name written by showConnecting stays.
	 */
	private void updateHotspotName() {
		Resources r = getResources();
		int wifiState = WiFiApp.getWifiState();
		int vpnState = WiFiApp.vpnState;
		String txt = "";
		WifiNetworkKey key = AssistantService.getCurrentNetwork(getActivity());
		if(key != null)
			txt = key.getSsid();
		
		if (wifiState == 3) {
			// No key, or an empty SSID from it, falls back to the last SSID WiFiApp recorded.
			if(txt.length() == 0)
				txt = WiFiApp.lastSsid;
			if (vpnState == 2) {	
				hotspotName.setText(txt);
			} else if (vpnState == 0) {
				hotspotName.setText(txt);
			}
		} else if (wifiState == 0) {
			txt = r.getString(R.string.main_status1_wifi_off_vpn_off);
			hotspotName.setText(txt);
		} else if (wifiState == 1) {
			txt = r.getString(R.string.main_status1_wifi_disc_vpn_off);
			hotspotName.setText(txt);
		} else if (wifiState == 2) {
			hotspotName.setText(WiFiApp.lastSsid);
		}
	}

	private void updateVpnButton() {
		Resources resources = getResources();
		int wifiState = WiFiApp.getWifiState();
		int vpnState = WiFiApp.vpnState;

		// Picks the drawable from both states. The image is kept while wifi is connecting (2), or
		// while wifi is connected and the VPN is connecting (1).
		if (wifiState == 3) {
			if (vpnState == 2) {
				vpnButton.setImageDrawable(resources
						.getDrawable(R.drawable.selector_vpn_on));
			} else if (vpnState == 0) {
				vpnButton.setImageDrawable(resources
						.getDrawable(R.drawable.selector_vpn_off));
			}
		} else if (wifiState == 2) {
			// image stays as it is while connecting
		} else if (wifiState == 0) {
			vpnButton.setImageDrawable(resources
					.getDrawable(R.drawable.selector_wifi_off));
			// The bubble appears once per assistant-made wifi disable: the flag is cleared right
			// after, whether or not the bubble could be shown (it needs the bubble pref and a
			// recorded anchor).
			if(AssistantPrefs.isWifiDisabledByAssistant()){
				if(AssistantPrefs.isBubbleWifi() && anchorPosition != null){
					DialogBuilder.showWifiOffBubble(anchorPosition, getActivity(), anchorPosition[1]);
				}
				AssistantPrefs.clearWifiDisabledByAssistant();
			}
		} else if (wifiState == 1) {
			vpnButton.setImageDrawable(resources
					.getDrawable(R.drawable.selector_wifi_disc));
		}
	}

	/**
	 * Called from updateState when the VPN reports connected, to record VPN usage for the network
	 * in use.
	 */
	private void refreshConnection() {
		WifiNetworkKey key = AssistantService.getCurrentNetwork(getActivity());
		connectionHelper.updateVpnUsage(key, 0L, false, false);
	}

	private void startConnectTimeout() {
		// Each call starts a new thread and leaves older ones running. Those older threads skip
		// their action once connecting is false or wifiStartTime has moved on.
		Thread timeoutThread = new ConnectTimeoutThread(this);
		timeoutThread.start();
	}

	private void startVpnTimeout() {
		Thread timeoutThread = new VpnTimeoutThread(this);
		timeoutThread.start();
	}

	/**
	 * Does nothing while a connect is already shown, so repeated StatusTask calls neither restart
	 * the animation nor push back the timeout. Otherwise it swaps the button for the spinner,
	 * shows the connecting text and SSID, and arms the 60 s VPN timeout.
	 */
	final void showConnecting() {
		if (!connecting) {
			vpnSpinner.setImageDrawable(context.getResources().getDrawable(
					R.drawable.progress_vpn));
			vpnSpinner.setVisibility(View.VISIBLE);
			vpnButton.setVisibility(View.GONE);
			vpnSpinner.startAnimation(spinAnimation);
			Resources r = context.getResources();
			statusText
					.setText(r.getString(R.string.main_status2_wifi_connected_vpn_connecting));
			WifiNetworkKey key = AssistantService.getCurrentNetwork(getActivity());
			if(key != null){
				String networkName = key.getSsid();
	
				hotspotName.setText(networkName);
			}
			// Both fields are set before the timeout thread starts, because that thread reads them
			// after its wait.
			connecting = true;
			vpnStartTime = System.currentTimeMillis();
			startVpnTimeout();
		}
	}

	final void hideConnecting() {
		// Clearing connecting is also what makes pending timeout threads give up when they wake.
		if (connecting) {
			vpnSpinner.setVisibility(View.GONE);
			vpnButton.setVisibility(View.VISIBLE);
			vpnSpinner.clearAnimation();
			spinAnimation.cancel();
			connecting = false;
		}
	}

	/**
	 * switch to disconnected state
	 */
	final void resetVpnState() {
		// Unlike stopVpn, it calls VpnController.stop and sets the view visibility directly, so
		// the button returns even if connecting was already false.
		WiFiApp.vpnState = 0;
		VpnController.stop();
		hideConnecting();
		vpnSpinner.setVisibility(View.GONE);
		vpnButton.setVisibility(View.VISIBLE);
		refreshUi();
	}
	

	private void trackManualVpnOn() {
		// Any exception, for example from getSsid on a null current network, is caught and
		// printed, so analytics failures do not stop the VPN start that follows.
		try {
			if (getActivity() != null) {
				AnalyticsUploader.uploadEvent(getActivity(), "manual VPN on",
						String.valueOf(VpnLauncher.isRunning()),
						AssistantService.getCurrentNetwork(getActivity()).getSsid(),
						VpnLauncher.getTimestamp());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshUi() {
		// Skipped when the fragment is not added, since getResources needs an attached activity.
		if (isAdded()) {
			updateHotspotName();
			updateStatusText();
			int wifiState = WiFiApp.getWifiState();
			int vpnState = WiFiApp.vpnState;
			// The spinner stays only while a connect is still running. For example, wifi 3 with
			// vpn 1 keeps it, and wifi 3 with vpn 2 hides it.
			if (wifiState != 2
					&& !(wifiState == 3 && vpnState == 1)) {
				hideConnecting();
			}
			updateVpnButton();
		}
	}

	/**
	 * Last started StatusTask; updateState cancels it before starting the next one.
	 */
	private Thread scanThread;
	private StatusTask statusTask;

	/**
	 * store the trust selection for the current network
	 * 
	 * @param selectedItem
	 *            selected entry of the dropdown
	 */
	public void selectHotspot(final int selectedItem) {
		WifiNetworkKey key = AssistantService.getCurrentNetwork(context);
		// With no current network nothing is stored, and the selection is recorded as -1.
		if (key != null) {
			connectionHelper.setTrusted(key, selectedItem);
			MainFragment.selectedHotspot = selectedItem;
		} else
			MainFragment.selectedHotspot = -1;
	}

	/**
	 * Confirm action of the secure-hotspot dialog. If the box is checked, the network's settings
	 * are saved first; then analytics are logged, the VPN is started and the dialog is dismissed.
	 */
	public void confirmSecureHotspot(Dialog dlg, CheckBox rememberNetwork) {
		if (rememberNetwork.isChecked()) {
			WifiNetworkKey key = AssistantService.getCurrentNetwork(context);
			connectionHelper.updateWifi20Settings(key, Boolean.valueOf(true),
					Boolean.valueOf(true));
		}
		AnalyticsTracker.trackTimedEvent(getActivity(), "SecureHotspot",
				"yes", "0", null);
		trackManualVpnOn();
		startVpn();
		dlg.dismiss();
	}

	// ***** OpenVpn Code *******

	@Override
	public void onState(ConnectionState state) {
		// Stores the state and reports a failure with the SSID if known. On NOTCONNECTED or
		// CONNECTIONFAILED it clears vpnState at once, and leaves the view reset and toast to
		// VpnFailedRunnable on the UI thread.
		connectionState = state;
		final FragmentActivity activity = getActivity();
		// getActivity is null once the fragment is detached; then nothing is reported or posted,
		// but vpnState is still cleared.
		if (connectionState == ConnectionState.CONNECTIONFAILED
				&& activity != null) {
			String isRunning = String.valueOf(VpnLauncher.isRunning());
			WifiNetworkKey key = AssistantService.getCurrentNetwork(activity);
			long timestamp = VpnLauncher.getTimestamp();
			AnalyticsUploader.uploadEvent(activity, "VPN connect failed",
					isRunning, key != null ? key.getSsid() : null, timestamp);
		}
		if (connectionState == ConnectionState.NOTCONNECTED
				|| connectionState == ConnectionState.CONNECTIONFAILED) {
			WiFiApp.vpnState = 0;
			if (activity != null)
				activity.runOnUiThread(new VpnFailedRunnable(this));
		}
	}

	/**
	 * StateListener callback. Maps the state string onto connectionState, then hands the UI update
	 * to a fresh StatusTask.
	 */
	@Override
	public void updateState(String state, String logmessage, int localizedResId,
			ConnectionStatus level) {
		Log.i(TAG, String.format("updateState %s %s %d %s", state, logmessage,
				localizedResId, level));

		// byte count updates leave the state as it is
		if (state.equals(VpnController.byteCount)) {
			return;
		}


		if (state.equals(VpnController.noNetwork)) {
			connectionState = ConnectionState.NONETWORK;
		} else if (state.equals(VpnController.exiting)
				|| state.equals(VpnController.noProcess)) {
			// Example: exiting after authFailed keeps CONNECTIONFAILED, so the failure is not
			// turned into a plain disconnect.
			if (connectionState == ConnectionState.CONNECTIONFAILED) {
				connectionState = ConnectionState.CONNECTIONFAILED;
			} else {
				connectionState = ConnectionState.NOTCONNECTED;
			}
		} else if (state.equals(VpnController.authFailed)) {
			connectionState = ConnectionState.CONNECTIONFAILED;
		} else if (state.equals(VpnController.connected)) {
			connectionState = ConnectionState.CONNECTED;
			refreshConnection();
		} else {
			// Any state string not matched above counts as CONNECTING.
			connectionState = ConnectionState.CONNECTING;
		}
		WiFiApp.updateVpnState(connectionState);

		// Cancelling keeps a pending earlier task's onPostExecute from running, so that task does
		// not also touch the UI.
		if (statusTask != null)
			statusTask.cancel(true);

		statusTask = new StatusTask(this);
		// The thread pool keeps this task from waiting behind other AsyncTasks on the default
		// serial executor. The null argument is never read.
		statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

		Log.i(TAG, "Connection Status : " + connectionState.toString());
	}

	// ***** OPenVpn Code end *********

	public void onMainButtonClick() {
		// Branches on the cached WiFiApp.wifiState. Off turns wifi on and shows the wifi spinner,
		// disconnected turns wifi off, connecting only refreshes, and connected goes to the VPN
		// logic.
		switch (WiFiApp.wifiState) {

		case 0:
			AnalyticsUploader.uploadEvent(getActivity(), "manual WIFI on",
					String.valueOf(VpnLauncher.isRunning()), "",
					VpnLauncher.getTimestamp());
			WiFiApp.enableWifi();
			startWifiConnect();
			AnalyticsTracker.trackTimedEvent(getActivity(), "Home", "Wifi",
					"On", null);
			break;
		case 1:
			AnalyticsUploader.uploadEvent(getActivity(), "manual WIFI off",
					String.valueOf(VpnLauncher.isRunning()), "",
					VpnLauncher.getTimestamp());
			WiFiApp.disableWifi();
			WiFiApp.refreshWifiState();
			WiFiApp.wifiPausedFromUi = true;
			WiFiApp.wifiDisabledByApp = false;
			AnalyticsTracker.trackTimedEvent(getActivity(), "Home", "Wifi",
					"Off", null);
			break;
		case 2:
			WiFiApp.refreshWifiState();
			refreshUi();
			break;
		case 3:
			onVpnButtonClick();
			break;
		default:
			break;
		}
	}

	public void onVpnButtonClick() {
		// With no current network the VPN is stopped. While VpnLauncher is unfinished, services
		// are initialised and the menu opened instead.
		WifiNetworkKey key = AssistantService.getCurrentNetwork(getActivity());
		if (key == null) {
			stopVpn();
			return;
		}
		if (!VpnLauncher.isFinished()) {
			((WiFiApp) getActivity().getApplication()).initServices();
			((AssistantActivity) getActivity()).openMenu();
		} else if (!VpnLauncher.isRunning()) {
			// Below this timestamp bound the VPN may start; at or above it the else branch stops
			// the VPN and shows the limit toast.
			if (VpnLauncher.getTimestamp() < 524288000L) {
				if (connectionHelper.isSsidRecent(key, 5)) {
					toggleVpn();
				} else {
					long usage = connectionHelper.countVpnEntries();
					// Example: with 3 recorded entries the confirm dialog is shown; with 5 or more
					// the menu opens instead.
					if (usage >= 5)
						((AssistantActivity) getActivity()).openMenu();
					else
						DialogBuilder.showVpnConfirm(this);
				}

			} else {
				// stopVpn resets vpnState, so whether the VPN was on is read first.
				boolean vpnWasOn = WiFiApp.vpnState == 2;
				stopVpn();
				ToastUtils.showToast(getActivity().getApplicationContext(),
						context.getString(R.string.toast_limit_reached));
				// Opened only when not already open, so the limit toast does not reopen it.
				if (!AssistantActivity.menuOpen.get())
					((AssistantActivity) getActivity()).openMenu();
				if (vpnWasOn) {
					AnalyticsTracker.trackTimedEvent(getActivity(), "Home",
							"VPN", "Off", null);
					try {
						if (getActivity() != null) {
							AnalyticsUploader.uploadEvent(getActivity(),
									"manual VPN off",
									String.valueOf(VpnLauncher.isRunning()),
									AssistantService.getCurrentNetwork(getActivity())
											.getSsid(),
									VpnLauncher.getTimestamp());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// With the launcher running, a recent SSID toggles directly and any other network asks
			// to confirm first.
			if (connectionHelper.isSsidRecent(key, Integer.MAX_VALUE - 1))
				toggleVpn();
			else
				DialogBuilder.showVpnConfirm(this);
		}
	}

	public void cancelConnecting() {
		// Wifi is checked first: a wifi connect is cancelled only by refreshing state and UI. A
		// VPN connect, found through vpnState 1 or the connecting flag, is stopped and a toast
		// shown.
		if (WiFiApp.wifiState == 2) {
			// cancel wifi
			WiFiApp.refreshWifiState();
			refreshUi();
		} else if (WiFiApp.vpnState == 1) {
			// cancel vpn
			stopVpn();
			Toast.makeText(context, "VPN connection cancelled.",
					Toast.LENGTH_SHORT).show();
		} else if (connecting) {
			// cancel vpn
			stopVpn();
			Toast.makeText(context, "VPN connection cancelled.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * start/stop VPN action
	 */
	public void toggleVpn() {
		// Only vpnState 2 counts as on; 0 and 1 both lead to startVpn.
		if (WiFiApp.vpnState == 2) {
			// stopping vpn
			AnalyticsTracker
					.trackTimedEvent(getActivity(), "Home", "VPN", "Off", null);
			try {
				if (getActivity() != null) {
					AnalyticsUploader.uploadEvent(getActivity(),
							"manual VPN off",
							String.valueOf(VpnLauncher.isRunning()),
							AssistantService.getCurrentNetwork(getActivity()).getSsid(),
							VpnLauncher.getTimestamp());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			stopVpn();
		} else {
			// not connected
			startVpn();
			AnalyticsTracker
					.trackTimedEvent(getActivity(), "Home", "VPN", "On", null);
			trackManualVpnOn();
		}
	}

	/**
	 * start VPN (actually delegated to background task)
	 */
	public void startVpn() {
		// vpnState is set to 1 before showConnecting, so refreshUi calls during login keep the
		// spinner. The connect itself runs in LoginTask, which gets this fragment.
		if (WiFiApp.vpnState != 2) {
			WiFiApp.vpnState = 1;
			showConnecting();
			LoginTask loginTask = new LoginTask(context, this);
			loginTask.execute();
		}
	}

	/**
	 * bring VPN to disconnected state
	 */
	public void stopVpn() {
		// vpnState is cleared before refreshUi, so with wifi connected the button redraws in the
		// VPN-off image.
		WiFiApp.vpnState = 0;
		// Also cancels a connect still loading the server list, so a cancelled start stays off.
		VpnController.shutdown();
		hideConnecting();
		refreshUi();
	}

	/**
	 * show the wifi spinner, store the current time and start the connect timeout
	 */
	public void startWifiConnect() {
		// Shares the connecting flag with the VPN spinner, so it does nothing while either connect
		// is shown.
		if (!connecting) {
			vpnSpinner.setImageDrawable(context.getResources().getDrawable(
					R.drawable.progress_wifi));
			vpnSpinner.setVisibility(View.VISIBLE);
			vpnButton.setVisibility(View.GONE);
			vpnSpinner.startAnimation(spinAnimation);
			connecting = true;
			// ConnectTimeoutThread reads this after its 2 min wait. A newer start moves it
			// forward, so older threads give up.
			wifiStartTime = System.currentTimeMillis();
			startConnectTimeout();
		}
	}

	/**
	 * Static, so it is kept across fragment instances; it stays 0 until the first wifi connect.
	 */
	static long wifiStartTime = 0;
	public static final String TAG = "MainFragment";
	/**
	 * Created in onActivityCreated, registered in onResume and unregistered in onPause.
	 */
	private SupplicantStateReceiver wifiReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Guarded so a repeated onActivityCreated keeps the animations already loaded.
		if (spinAnimation == null) {
			// animate the spinner images
			spinAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rotation_counter_clockwise);
			spinAnimation.setRepeatCount(Animation.INFINITE);
			slideDownAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_down);
		}
		wifiReceiver = new SupplicantStateReceiver(this);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result 1 with a true "vpn" extra repeats the VPN button click while the VPN is off;
			// with the VPN on, the click would turn it off.
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				boolean vpnAuto = extras.getBoolean("vpn");
				if (vpnAuto && WiFiApp.vpnState == 0)
					onVpnButtonClick();
			}
			break;
		// Result code 1 or RESULT_OK shows the spinner and starts the VPN in the background with
		// the stored credentials. Any other result is logged as rejected terms, and nothing
		// starts.
		case 65454:
			// get activity result from user
		if (resultCode == 1 || resultCode == Activity.RESULT_OK) {
			showConnecting();
			VpnStartHelper.startInBackground(VpnCredentials.load(getActivity().getApplicationContext()), getActivity().getApplicationContext(), this);
		} else {
			if (getActivity() != null) {
				WifiNetworkKey key = AssistantService.getCurrentNetwork(getActivity());
				AnalyticsUploader.uploadEvent(getActivity(),
						"VPN terms rejected", String.valueOf(VpnLauncher
								.isRunning()), key != null ? key.getSsid() : null,
						VpnLauncher.getTimestamp());
			}
		}
		break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		initViews(inflater, container);
		// Opened here and closed in onDestroyView, matching the view's lifetime.
		connectionHelper = DbUtils.openLogStore(getActivity());
		vpnButton.setOnClickListener(new MainButtonClickListener(this));
		vpnSpinner.setOnClickListener(new CancelClickListener(this));
		// Runs after the views, the database helper and the click listeners exist, because it and
		// refreshUi use them.
		setupDropdown();

		refreshUi();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		connectionHelper.close();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reverses onResume in full: listener removed, receiver unregistered, scanning stopped.
		// unregisterReceiver needs the matching registration from onResume.
		OpenVPN.removeStateListener(this);
		activity.unregisterReceiver(wifiReceiver);
		stopScanning();
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(wifiReceiver, intentFilter);

		OpenVPN.addStateListener(this);
		// The VPN counts as on only when the management thread runs and no start is in progress. A
		// start in progress maps to 0, not to 1.
		if (!OpenVPN.isStarting() && OpenVpnManagementThread.isRunning()) {
			WiFiApp.vpnState = 2;
		} else {
			WiFiApp.vpnState = 0;
		}
		WiFiApp.refreshWifiState();
		refreshUi();
		// A VPNActivate launch extra triggers one main-button click. The intent is then replaced,
		// so a later resume does not click again.
		Bundle extras = activity.getIntent().getExtras();

		if (extras != null) {
			boolean activate = extras.getBoolean("VPNActivate");
			if (activate) {
				extras.remove("VPNActivate");
				activity.setIntent(new Intent());
				onMainButtonClick();
			}
		}
		// Started on every resume and stopped on every pause, so at most one scan thread loops at
		// a time.
		startScanning();
	}

	@Override
	public void onStart() {
		// Logs a Home screen event on each start, including returns from the background.
		AnalyticsTracker.trackEvent(getActivity(), "Home");
		super.onStart();
	}

	/**
	 * Any exception from the launch is printed and dropped, so a failed start does not crash the
	 * screen. In that case onActivityResult never runs for the request.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
