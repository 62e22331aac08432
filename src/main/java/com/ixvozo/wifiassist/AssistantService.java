/*
 * Runs a background loop that switches the Wi-Fi adapter by phone cell. Each pass of
 * updateWifiState compares the live adapter and connection with the PhoneState saved by the
 * previous acting pass. While connected, it records the serving cell against the connected
 * configured network. While the adapter is off, it looks up that cell's networks and may switch
 * the adapter on. While the adapter is enabled but idle across the recorded passes, it may switch
 * the adapter off. Pause and cause flags are shared as statics on WiFiApp, and onCreate must run
 * before any pass because it builds the managers, database and history used there.
 */
package com.ixvozo.wifiassist;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.ixvozo.wifiassist.prefs.AssistantPrefs;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.util.BoolHistory;
import com.ixvozo.wifiassist.util.CellIdentity;
import com.ixvozo.wifiassist.util.Logger;
import com.ixvozo.wifiassist.util.PhoneState;
import com.ixvozo.wifiassist.util.ToastUtils;
import com.ixvozo.wifiassist.vpn.VpnController;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Background service that switches the Wi-Fi adapter on near cells recorded for auto-enabled
 * networks, and off when an enabled adapter keeps failing to connect. Pause state lives in
 * WiFiApp.assistantPaused and is mirrored to prefFileName; per-run state is kept in
 * "assistant-state.data".
 */
public class AssistantService extends Service {

	/**
	 * Static so the static helpers can reach it; onCreate assigns it and
	 * enableWifiAdapter/disableWifi reassign it from the app context.
	 */
	private static WifiManager wifiManager;

	/**
	 * One SharedPreferences file holds both the paused flag under pausedKey and the last adapter
	 * state under wifiStateKey.
	 */
	public static String prefFileName = "assistant_state.pref";

	public static String pausedKey = "is_assistant_paused";

	public static String wifiStateKey = "WIFI_STATE_CHANGE_ACTION";

	/**
	 * Read by updateWifiState, to skip a repeat lookup of the saved cell, and by shouldAutoPause;
	 * no method in this class assigns it.
	 */
	static boolean screenOff = false;

	static NetworkInfo.State lastNetworkState = null;

	/**
	 * -1 means no state recorded, and is also what getSavedWifiState returns when the key is
	 * absent.
	 */
	static int lastWifiState = -1;

	ConnectionTask connectionTask;

	private AlarmManager alarmManager;

	private TelephonyManager telephonyManager;

	private ConnectivityManager connectivityManager;

	PowerManager powerManager;

	PowerManager.WakeLock wakeLock = null;

	/**
	 * Registered in onCreate and detached in onDestroy with LISTEN_NONE.
	 */
	private CellStateListener phoneStateListener = new CellStateListener(this);

	VpnController vpnManager = new VpnController();

	boolean started = false;

	int tickCount = 0;

	WifiDatabase database;

	/**
	 * Built with size 3 in onCreate. updateWifiState pushes true for each acting pass that finds
	 * the enabled adapter idle and false whenever it finds a connection. The adapter is switched
	 * off only once allTrue() holds.
	 */
	private BoolHistory stateTracker = null;

	/**
	 * Set after the assistant switches the adapter either way; cleared at the start of every
	 * acting pass.
	 */
	private boolean recentlyChanged = false;

	/**
	 * When true, updateWifiState treats the adapter as off, switches it off on acting passes and
	 * skips the known-cell lookup.
	 */
	boolean wifiTurnedOff = false;

	/**
	 * One-shot timer broadcast, rebuilt by scheduleWakeup after cancelScheduledWakeup nulls it.
	 */
	private PendingIntent repeatIntent;

	/**
	 * Repeating alarm that restarts this service; only shutdown cancels it.
	 */
	private PendingIntent serviceIntent;

	/**
	 * Wall-clock milliseconds at creation, reported with code 0 on every pass.
	 */
	private long createdTime = 0;

	/**
	 * Start of the current off period, reported with code 1 while the adapter is disabled;
	 * refreshed on every pass that finds the adapter enabled and again when the assistant switches
	 * it off.
	 */
	private long wifiOffTime = 0;

	boolean enabled = true;

	/**
	 * Set by markServiceStarted; the first shouldAutoPause call consumes it.
	 */
	static boolean justStarted = false;

	public static boolean autoPauseEnabled = false;

	/**
	 * Set by registerCell to the SSID of a network whose first cell was just recorded.
	 */
	public static String lastCellSsid = null;

	public ServiceLink networkListener = new ServiceHolder(this);

	/**
	 * While paused this returns false even if the service is alive; otherwise it scans every
	 * running service for this class's name.
	 */
	public static boolean isServiceRunning() {

		if (isPaused()) {
			return false;
		}

		ActivityManager manager = (ActivityManager) WiFiApp.getAppContext()
				.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (AssistantService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a key only when the adapter is on, the Wi-Fi network is connected, connection info
	 * exists with a real SSID and a configured network has the same networkId. The first match
	 * ends the search; any other case gives null.
	 */
	public static WifiNetworkKey getCurrentNetwork(Context context) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled() == false)
			return null;

		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiInfo ifi = wifi.getConnectionInfo();

		if (info.isConnected() == false)
			return null;

		if (ifi == null)
			return null;

		// The platform reports this placeholder SSID when the real name is not available.
		if (ifi.getSSID() != null && ifi.getSSID().contains("<unknown ssid>"))
			return null;

		WifiConfiguration best = null;
		List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
		if (configured == null)
			return null;

		for (WifiConfiguration config : configured) {
			if (config.networkId == ifi.getNetworkId()) {
				best = config;
				break;
			}
		}

		if (best != null)
			return new WifiNetworkKey(best);

		return null;
	}

	public static boolean isPaused() {
		return WiFiApp.assistantPaused;
	}

	/**
	 * Returns null when the file is missing, empty or unreadable; the first and last cases are
	 * logged. Synchronized on the class.
	 */
	public static synchronized PhoneState loadState(Context context) {
		PhoneState state = null;
		try (FileInputStream fis = context
					.openFileInput("assistant-state.data")) {
			// An empty stream would make ObjectInputStream throw EOFException; this guard returns
			// null without logging.
			if (fis.available() > 0) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				state = (PhoneState) ois.readObject();
			} else {
				state = null;
			}
		} catch (Exception e) {
			Log.e("AssistantService", "getState() : failed");
		}
		return state;
	}

	/**
	 * Replaces the file with one serialized PhoneState; shutdown deletes the file so the next
	 * loadState gives null.
	 */
	public void saveState(Context context, PhoneState state) {
		try (FileOutputStream fos = context.openFileOutput(
					"assistant-state.data", Context.MODE_PRIVATE)) {
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(state);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key reads as not paused.
	 */
	public static void loadPausedState() {
		WiFiApp.assistantPaused = WiFiApp
				.getAppContext()
				.getSharedPreferences(AssistantService.prefFileName,
						Context.MODE_PRIVATE).getBoolean(
						AssistantService.pausedKey, false);
	}

	/**
	 * isServiceRunning is false while paused, so a second pause does nothing. The flag is set
	 * before savePausedState, which writes the current value.
	 */
	public static void pause(Context context) {
		if (isServiceRunning()) {
			WiFiApp.assistantPaused = true;
			NotificationHelper.showNotification(context, 10, null);
			AnalyticsTracker.trackTimedEvent(context, "System",
					"Assistant", "Pause", null);
			savePausedState();
			// Only vpnState 2 starts the worker thread.
			if (WiFiApp.vpnState == 2) {
				startWorkerThread(context);
			}
		}
	}

	/**
	 * Returns false without touching the adapter while paused. Clearing wifiDisabledByApp first
	 * means a later change is not attributed to the assistant.
	 */
	public static boolean enableWifiAdapter() {
		boolean result = false;
		if (isPaused() == false) {
			WiFiApp.wifiDisabledByApp = false;
			wifiManager = (WifiManager) WiFiApp.getAppContext()
					.getSystemService(Context.WIFI_SERVICE);
			result = WiFiApp.enableWifi();
		}
		return result;
	}

	/**
	 * Returns false while paused or when the adapter is already off. Otherwise the result is
	 * setWifiEnabled's return value.
	 */
	public static boolean disableWifi() {
		boolean result = false;
		if (isPaused() == false) {
			wifiManager = (WifiManager) WiFiApp.getAppContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager.isWifiEnabled() == false) {
				return result;
			}
			// The assistant is recorded as the cause, both in memory and in prefs, so
			// shouldAutoPause does not treat this change as the user's.
			WiFiApp.wifiPausedFromUi = false;
			WiFiApp.wifiDisabledByApp = true;
			AssistantPrefs.setWifiDisabledByAssistant(true);
			result = wifiManager.setWifiEnabled(false);
		}
		return result;
	}

	/**
	 * Unpauses when paused; when already running it only refreshes notification 6.
	 */
	public void resume(Context context) {
		if (isPaused()) {
			AnalyticsTracker.trackTimedEvent(context, "System",
					"Assistant", "Resume", null);
			resetPauseState();
		} else {
			NotificationHelper.showNotification(WiFiApp.getAppContext(), 6,
					null);
		}
	}

	public static void startWorkerThread(Context context) {
		DelayedUiThread threadManager = new DelayedUiThread(
				context);
		threadManager.start();
	}

	/**
	 * Maps WiFiApp.getWifiState() to a notification: 0 gives 5, 1 gives 6, and 3 gives 1 with the
	 * current SSID or null. Other values leave the notification unchanged. The state is refreshed
	 * even when paused, but nothing is shown then.
	 */
	public static void showServiceNotification() {
		Log.i("AssistantService2", "showServiceNotification()");
		WiFiApp.refreshWifiState();
		if (WiFiApp.assistantPaused) {
			return;
		}
		int wifiState = WiFiApp.getWifiState();
		if (wifiState == 0) {
			NotificationHelper.showNotification(WiFiApp.getAppContext(), 5,
					null);
		} else if (wifiState == 1) {
			NotificationHelper.showNotification(WiFiApp.getAppContext(), 6,
					null);
		} else if (wifiState == 3) {
			WifiNetworkKey key = getCurrentNetwork(WiFiApp.getAppContext());
			if (key != null) {
				NotificationHelper.showNotification(WiFiApp.getAppContext(),
						1, key.getSsid());
			} else {
				NotificationHelper
						.showNotification(WiFiApp.getAppContext(), 1, null);
			}
		}
	}

	/**
	 * commit() writes synchronously, so the flag is on disk before the caller continues.
	 */
	public static void savePausedState() {
		WiFiApp.getAppContext()
				.getSharedPreferences(AssistantService.prefFileName,
						Context.MODE_PRIVATE).edit()
				.putBoolean(pausedKey, WiFiApp.assistantPaused).commit();
	}

	/**
	 * Persists lastWifiState; onDestroy resets the key to -1 through clearSavedWifiState.
	 */
	public static void saveWifiState() {
		WiFiApp.getAppContext()
				.getSharedPreferences(AssistantService.prefFileName,
						Context.MODE_PRIVATE).edit()
				.putInt(wifiStateKey, lastWifiState).commit();
	}

	/**
	 * refreshWifiState runs while the pause flag is still true. The flag must be cleared and saved
	 * before showServiceNotification, which returns early while it is set.
	 */
	public static void resetPauseState() {
		WiFiApp.wifiPausedFromUi = false;
		WiFiApp.wifiDisabledByApp = false;
		if (isPaused() == true) {
			WiFiApp.refreshWifiState();
		}
		WiFiApp.assistantPaused = false;
		savePausedState();
		showServiceNotification();
	}

	/**
	 * True means the limit is reached: handleVpnStart then shows a toast instead of connecting. It
	 * can be true only while VpnLauncher is not running. Then either the timestamp exceeds 500 *
	 * 1024 * 1024 = 524,288,000, or the key fails isSsidRecent(key, 5) while countVpnEntries() is
	 * at least 5.
	 */
	public boolean shouldStartVpn(WifiNetworkKey key) {
		boolean result = false;

		if (VpnLauncher.isRunning() == false) {
			Logger.log("AssistantService", "Activating VPN not premium "
					+ VpnLauncher.getTimestamp());
			if (VpnLauncher.getTimestamp() > 500 * 1024 * 1024) {
				result = true;
			}
			if (!database.isSsidRecent(key, 5)
					&& database.countVpnEntries() >= 5) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True only when the query returns zero rows; a null cursor gives false.
	 */
	public boolean isNewNetwork(String key) {
		boolean result = false;
		Cursor cursor = database.queryCells(WifiNetworkKey.fromKey(key), null);

		if (cursor != null) {
			if (cursor.getCount() == 0) {
				result = true;
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * Records the serving cell against the configured network now connected, and returns quietly
	 * at the first missing piece. A null location falls back to the telephony manager's current
	 * cell.
	 */
	@SuppressLint("NewApi")
	public synchronized void registerCell(List result, CellLocation location) {
		// no wi-fi connection
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() == false)
			return;

		TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiInfo connection = wifiManager.getConnectionInfo();

		// not associated
		if (info.isConnected() == false)
			return;
		// busy connecting
		if (connection == null)
			return;
		if (connection.getSSID() != null
				&& connection.getSSID().contains("<unknown ssid>"))
			return;

		if (location == null) {
			location = telephonyManager.getCellLocation();
		}

		// maybe no signal?
		if (location == null)
			return;

		// The cell id string is the key stored in the database and compared in updateWifiState.
		String cellId = CellIdentity.getCellIdentity(location);

		// maybe no signal?
		if (cellId == null)
			return;

		// find configuration for current ssid
		String configKey = null;
		List<WifiConfiguration> configured = wifiManager
				.getConfiguredNetworks();
		if (configured == null)
			return;

		for (WifiConfiguration config : configured) {
			if (config.networkId == connection.getNetworkId()) {
				configKey = WifiNetworkKey.buildKey(config);
				break;
			}
		}

		if (cellId == null || configKey == null)
			return;

		// Checked before addCell writes the cell, so it reflects whether the network had any cell
		// rows beforehand.
		boolean isNew = isNewNetwork(configKey);
		// Logging, the upload and the broadcast happen only when addCell reports true.
		if (database.addCell(cellId, WifiNetworkKey.fromKey(configKey),
				connection.getBSSID()) == true) {
			if (isNew == true)
				lastCellSsid = WifiNetworkKey.extractSsid(configKey);

			AnalyticsUploader.uploadCellInfo(getApplicationContext(),
					WifiNetworkKey.fromKey(configKey), cellId, location);

			database.addLog(3, "Registered new cell",
					connection.getSSID(), connection.getBSSID(), cellId);

			WiFiApp.sendBroadcastMessage(CellTowerConstants.registeredKey);
		}

	}

	/**
	 * Looks up the network keys stored for this cell and switches the adapter on if any of them
	 * has both autoSettings.first and wifi20Settings.second true. Once one qualifies, later rows
	 * are no longer checked for enabling. Auto networks are still collected for the log text.
	 */
	void handleKnownCell(String cellId) {
		if (cellId == null)
			return;

		Cursor cursor = database.queryCellSsids(cellId);
		// moveToFirst positions the cursor so the loop below can stop on isAfterLast.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			database.addLog(0, String.format("Known cellid %s", cellId), null, null, null);
			String ssids = "Near WiFi networks : ";
			String first = null;
			boolean shouldEnable = false;
			while (!cursor.isAfterLast()) {
				String ssid = cursor.getString(0);
				if (shouldEnable == false) {
					shouldEnable = database.getAutoSettings(WifiNetworkKey.fromKey(ssid)).first;
					boolean wifiAuto = database.getWifi20Settings(WifiNetworkKey.fromKey(ssid)).second;
					if (wifiAuto == false)
						shouldEnable = false;
				}
				boolean auto = database.getAutoSettings(WifiNetworkKey.fromKey(ssid)).first;
				if (auto == true) {
					if (first == null) {
						first = WifiNetworkKey.extractSsid(ssid);
						ssids += first;
					} else {
						String name = WifiNetworkKey.extractSsid(ssid);

						// Only names equal to the first are skipped. For rows A, B, A the text
						// ends "A,B", but rows A, B, B give "A,B,B".
						if (name.compareTo(first) != 0) {
							ssids += "," + name;
						}
					}
				}
				cursor.moveToNext();
			}
			// Nothing is switched while paused; the notification and logs name the first auto
			// network, which may be null.
			if (shouldEnable == true && !isPaused()) {
				boolean result = enableWifiAdapter();
				NotificationHelper.showNotification(this, 2, first);
				database.addLog(1, ssids, first, null, null);
				recentlyChanged = true;
				database.addLog(0, result ? "Adapter is active": "Adapter failed to activate", null, null, null);
				AnalyticsUploader.uploadEvent(getApplicationContext(), "auto WIFI on", String.valueOf(VpnLauncher.isRunning()), ssids, VpnLauncher.getTimestamp());

			}
		}
		cursor.close();
	}

	/**
	 * One pass of the loop. With doAction false it still reports activity and, while connected,
	 * registers the cell and pushes false, but it switches nothing and saves no state.
	 */
	@SuppressLint("NewApi")
	synchronized void updateWifiState(boolean doAction) {

		if (doAction == true) {
			recentlyChanged = false;
		}

		PhoneState current = null;
		PhoneState old = loadState(this);
		// Code 0 with createdTime is reported on every pass.
		database.reportActive(0, createdTime);
		if (wifiManager.isWifiEnabled() == false || wifiTurnedOff == true) {
			current = new PhoneState(false, null);

			if (old != null) {
				// Keeps the cell id saved by the previous pass.
				current.detail = old.detail;
			}

			if (doAction == true) {

				// Runs only while the adapter is not fully disabled, and switches it off only when
				// wifiTurnedOff is set.
				if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
					if (wifiTurnedOff == true) {
						boolean result = disableWifi();
						database.addLog(0, result ? "Adapter is inactive": "Adapter failed to deactivate", null, null, null);
						AnalyticsUploader.uploadEvent(getApplicationContext(), "auto WIFI off", String.valueOf(VpnLauncher.isRunning()), "", VpnLauncher.getTimestamp());

					}
				}

				// The known-cell lookup runs only once the adapter is fully disabled.
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
					database.reportActive(1, wifiOffTime);
					String cellId = CellIdentity
							.getCellIdentity(telephonyManager);

					// A missing cell id or an assistant-forced off both skip the lookup.
					boolean skipKnownCell = (cellId == null);
					skipKnownCell = skipKnownCell
							|| wifiTurnedOff;

					if (skipKnownCell == false
							&& old != null
							&& old.detail != null
							&& screenOff == true
							&& cellId.compareTo(old.detail) == 0) {
						// Screen is off and the cell is the one of the saved state.
						skipKnownCell = true;
					}
					if (skipKnownCell == false) {
						handleKnownCell(cellId);
					}
					// Clearing the history makes a later idle period count its passes from zero.
					stateTracker.clear();
				}
			}
		}
		// WiFi adapter is enabled.
		else {
			// A later off period, whoever switches the adapter off, starts no earlier than this pass.
			wifiOffTime = Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();

			NetworkInfo networkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			WifiInfo ifi = wifiManager.getConnectionInfo();

			// connected
			if (networkInfo.isConnected()) {
				String best = null;
				List<WifiConfiguration> configured = wifiManager
						.getConfiguredNetworks();
				// There is no break, so the last matching entry wins. Without the list or the
				// connection info, best stays null.
				if (configured != null && ifi != null)
					for (WifiConfiguration config : configured) {
						if (config.networkId == ifi.getNetworkId()) {
							best = WifiNetworkKey.buildKey(config);
						}
					}
				// The label is the key of the connected network, or null when no configured entry
				// matched.
				current = new PhoneState(true, best);

				// Null arguments make registerCell use the telephony manager's current cell.
				registerCell(null, null);

				// A connection breaks any run of idle passes.
				stateTracker.push(false);

			} else if (!networkInfo.isConnectedOrConnecting()
					&& wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

				// The previous label is kept so the switch-off message can name the last network.
				if (old != null) {
					current = new PhoneState(false, old.label);
				} else {
					current = new PhoneState(false, null);
				}
				if (doAction) {
					stateTracker.push(true);

					// With no saved label, switching off is allowed and the generic message is
					// used. With a label, it needs wifi20Settings.second and then
					// autoSettings.second.
					boolean userAllowed = true;
					String message = this
							.getString(R.string.service_no_connection);
					if (old != null && old.label != null) {
						boolean wifiAuto = database
								.getWifi20Settings(
										WifiNetworkKey.fromKey(old.label)).second;
						if (wifiAuto == false) {
							userAllowed = false;
						}
						if (userAllowed == true) {
							userAllowed = database.getAutoSettings(
									WifiNetworkKey.fromKey(old.label)).second;
						}
						message = this.getString(R.string.service_away)
								+ " "
								+ WifiNetworkKey.extractSsid(old.label);
					}

					// As on the switch-on path, nothing is switched (or claimed) while paused.
					if (stateTracker.allTrue() && userAllowed == true && !isPaused()) {

						// Notification 4 and a level-2 log line carry the message.
						NotificationHelper.showNotification(this, 4, message);
						database.addLog(2, message, null, null,
								null);
						recentlyChanged = true;
						boolean result = disableWifi();
						database.addLog(0, result ?"Adapter is inactive":"Adapter failed to deactivate", null, null, null);

						current.detail = CellIdentity
								.getCellIdentity(telephonyManager);
						// The off period is timed from this switch-off.
						wifiOffTime = Calendar.getInstance(
								TimeZone.getDefault()).getTimeInMillis();
						AnalyticsUploader.uploadEvent(getApplicationContext(),
								"auto WIFI off", String.valueOf(VpnLauncher
										.isRunning()), message, VpnLauncher
										.getTimestamp());

					}
				}
			} else if (old != null) {
				// Still connecting: the saved state is kept as it was.
				current = old;
			} else {
				current = new PhoneState(false, null);
			}

		}

		// Only acting passes save state, and detail is always overwritten with the current cell
		// id, which may be null.
		if (doAction == true) {
			current.detail = CellIdentity.getCellIdentity(telephonyManager);
			saveState(this, current);
		}
	}

	public void logException(Exception e) {
		e.printStackTrace();
		// The message and full stack trace go into the database log at level 0.
		database.addLog(0, "mNetChangeReceiver exception: "
				+ e.getMessage() + " " + Arrays.toString(e.getStackTrace()), null,
				null, null);
	}

	/**
	 * True only when none of the app, the UI or screen-off caused the change and
	 * lastWifiState is not WIFI_STATE_DISABLED. The log line is written before justStarted can still turn the result
	 * false.
	 */
	public boolean shouldAutoPause() {
		boolean result = (WiFiApp.wifiDisabledByApp == false
				&& WiFiApp.wifiPausedFromUi == false && screenOff == false && lastWifiState != WifiManager.WIFI_STATE_DISABLED);
		if (result) {
			String msg = "Pasuing assistant- isWiFiPausedFromService: "
					+ WiFiApp.wifiDisabledByApp + ", isWiFiPausedFromUI: "
					+ WiFiApp.wifiPausedFromUi + ", mScreenIsOff: " + screenOff
					+ ", lastWifiState: " + lastWifiState
					+ ", isServiceJustStarted: " + justStarted;
			database.addLog(0, msg, null, null, null);
		}
		if (justStarted == true) {
			// Cleared here, so only the first call after markServiceStarted is forced to false.
			justStarted = false;
			result = false;
		}

		return result;
	}

	public String getStoredSsid() {
		PhoneState state = loadState(getApplicationContext());
		// Returns the SSID from the saved network key, or null when no state or label is saved.
		if (state != null && state.label != null)
			return WifiNetworkKey.fromKey(state.label).getSsid();
		return null;
	}

	/**
	 * -1 when nothing was saved or after clearSavedWifiState.
	 */
	public int getSavedWifiState() {
		return WiFiApp.getAppContext()
				.getSharedPreferences(AssistantService.prefFileName,
						Context.MODE_PRIVATE).getInt(wifiStateKey, -1);
	}

	public void clearSavedWifiState() {
		WiFiApp.getAppContext()
				.getSharedPreferences(AssistantService.prefFileName,
						Context.MODE_PRIVATE).edit().putInt(wifiStateKey, -1).commit();
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate() {

		// Must be true before scheduleWakeup at the end of this method, which schedules nothing
		// otherwise.
		started = true;

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Managers, database and history are set up before any receiver or listener is registered,
		// as the methods above use them.
		database = DbUtils.openLogStore(this);
		stateTracker = new BoolHistory(3);
		// Sets justStarted and reloads the paused flag from prefs.
		markServiceStarted();

		IntentFilter networkFilter = new IntentFilter(
				"android.net.wifi.supplicant.CONNECTION_CHANGE");
		networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		IntentFilter wifiFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);

		registerReceiver(netChangeReceiver, networkFilter);
		registerReceiver(scanResultsReceiver, wifiFilter);
		// This action is the one scheduleWakeup's broadcast carries.
		registerReceiver(timerReceiver, new IntentFilter(
				"com.ixvozo.wifiassist.AssistantService"));
		registerReceiver(screenReceiver, screenFilter);
		IntentFilter filter = new IntentFilter("android.intent.action.AIRPLANE_MODE");
		registerReceiver(airplaneReceiver, filter);

		// API 17 and later also listen for cell info changes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CELL_INFO
							| PhoneStateListener.LISTEN_CELL_LOCATION);
		else
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CELL_LOCATION);

		createdTime = Calendar.getInstance(TimeZone.getDefault())
				.getTimeInMillis();
		// Both times start equal, so the first off report measures from creation.
		wifiOffTime = createdTime;

		database.addLog(0, "Service Running",
				null, null, null);

		// 180,000 ms is 3 minutes. The inexact repeating wakeup alarm restarts this service; an
		// intent without the "Shutdown" action leaves onStartCommand doing nothing beyond
		// returning START_STICKY.
		long interval = 180000L;
		long time = SystemClock.elapsedRealtime() + (interval);
		serviceIntent = PendingIntent.getService(this, 0, new Intent(this,
				AssistantService.class), 0);
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, time,
				interval, serviceIntent);

		// Immediate means the first timer broadcast fires about 100 ms from now.
		scheduleWakeup(true);

		vpnManager.registerListeners();

		showServiceNotification();
	}

	public BroadcastReceiver netChangeReceiver = new NetworkStateReceiver(
			this);

	private BroadcastReceiver scanResultsReceiver = new NoOpReceiver(this);

	private BroadcastReceiver timerReceiver = new TimerReceiver(this);

	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	private BroadcastReceiver airplaneReceiver = new AirplaneModeReceiver(this);

	/**
	 * Disconnects only when refreshVpnState reports true and the user did not stop it; a null key
	 * is sent to analytics as "".
	 */
	public void stopVpn(String key) {
		if (vpnManager.refreshVpnState() == true && vpnManager.userStopped == false) {
			vpnManager.disconnect();
			database.addLog(0, "Deactivating VPN", null,
					null, null);
			String name = key;
			if (key == null) {
				name = "";
			}
			AnalyticsUploader.uploadEvent(getApplicationContext(),
					"auto VPN stop", String.valueOf(VpnLauncher.isRunning()),
					name, VpnLauncher.getTimestamp());

		}
	}

	/**
	 * The disconnect always happens; only the analytics event depends on the VPN being up and not
	 * stopped by the user.
	 */
	public void onVpnStop(Context context, String name) {
		if (vpnManager.refreshVpnState() == true && vpnManager.userStopped == false) {
			String ssid = "";
			if (name != null) {
				ssid = name;
			}
			AnalyticsUploader.uploadEvent(getApplicationContext(),
					"auto VPN stop", String.valueOf(VpnLauncher.isRunning()),
					ssid, VpnLauncher.getTimestamp());

		}

		vpnManager.disconnect();
	}

	/**
	 * Acts only when autoSettings.first is true. Connects when shouldStartVpn is false; otherwise
	 * it shows the limit toast and notification 8. The start event is sent only for a nonzero
	 * timestamp.
	 */
	public void handleVpnStart(Context context, WifiNetworkKey key,
			Pair<Boolean, Boolean> autoSettings) {
		if (autoSettings.first) {
			if (!shouldStartVpn(key)) {

				NotificationHelper.showNotification(context, 0, null);

				vpnManager.connect();
				if (VpnLauncher.getTimestamp() != 0) {
					AnalyticsUploader.uploadEvent(getApplicationContext(),
							"auto VPN start",
							String.valueOf(VpnLauncher.isRunning()),
							key.getSsid(), VpnLauncher.getTimestamp());
				}
			}
			else {
				ToastUtils.showToast(getApplicationContext(),
						context.getString(R.string.toast_limit_reached));
				NotificationHelper.showNotification(getApplicationContext(),
						8, null);
			}
		}
	}

	/**
	 * Keeps at most one pending timer broadcast, because the old alarm is cancelled first. Once
	 * started is false, nothing is rescheduled.
	 */
	void scheduleWakeup(boolean immediate) {
		synchronized (this) {
			cancelScheduledWakeup();
			if (started == true) {
				if (repeatIntent == null) {
					repeatIntent = PendingIntent.getBroadcast(this, 0,
							new Intent("com.ixvozo.wifiassist.AssistantService"),
							PendingIntent.FLAG_UPDATE_CURRENT);
				}

				/**
				 * Schedule the event in the near future - time is in
				 * milliseconds.
				 */
				long time = SystemClock.elapsedRealtime() + 1 * 30 * 1000;
				// The normal delay is 1 * 30 * 1000 = 30,000 ms; immediate shortens it to 100 ms.
				if (immediate == true) {
					time = SystemClock.elapsedRealtime() + 1 * 100;
				}
				// ELAPSED_REALTIME does not wake the device; the broadcast is delivered once it is
				// awake.
				alarmManager.set(AlarmManager.ELAPSED_REALTIME, time,
						repeatIntent);
			}
		}
	}

	void cancelScheduledWakeup() {
		if (repeatIntent != null) {
			alarmManager.cancel(repeatIntent);
			repeatIntent = null;
		}
	}

	/**
	 * Clearing started stops scheduleWakeup from rearming. Both alarms are cancelled and the saved
	 * state file is removed. stopForeground(false) leaves the notification in place. Receivers
	 * stay registered until onDestroy.
	 */
	public void shutdown() {
		synchronized (this) {
			started = false;
			cancelScheduledWakeup();
			vpnManager.unregisterListeners();
			NotificationHelper.showNotification(this, 0, null);
			database.addLog(0, "Service Deactivated",
					null, null, null);
			alarmManager.cancel(serviceIntent);
			deleteFile("assistant-state.data");
			stopForeground(false);
		}
	}

	public void markServiceStarted() {
		justStarted = true;
		AssistantService.loadPausedState();
	}

	/**
	 * Undoes onCreate's registrations, closes the database and resets the saved adapter state to
	 * -1.
	 */
	@Override
	public void onDestroy() {
		synchronized (this) {
			started = false;
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			cancelScheduledWakeup();
			database.close();
			clearSavedWifiState();
			unregisterReceiver(timerReceiver);
			unregisterReceiver(netChangeReceiver);
			unregisterReceiver(scanResultsReceiver);
			unregisterReceiver(screenReceiver);
			unregisterReceiver(airplaneReceiver);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Only the "Shutdown" action does anything; START_STICKY asks the system to recreate
			// the service if it is killed.
			if (action != null && action.equals("Shutdown")) {
				Log.d("AssistantService", "Shutdown");
				shutdown();
				stopSelf();
			}
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind for later binds.
		return true;
	}
}
