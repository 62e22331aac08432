/*
 * Robolectric tests drive the app's screens through real clicks. The screens covered are network
 * properties and advanced properties, the log, power savings, FAQ, about, help, the +1 request and
 * the onboarding chain. The tests check view texts, stored database rows and preferences, server
 * uploads, activity results and started intents. Each test calls AppRun.host() first, then seeds
 * the database or the shadowed system services before launching a screen, because the screens read
 * that state when they are created. Shared helpers fake a connected Wi-Fi network, build the
 * key-carrying Intent and lay out list rows so their texts can be read.
 */
package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvozo.wifiassist.activities.AboutActivity;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.activities.HackerTutorialActivity;
import com.ixvozo.wifiassist.activities.HelpActivity;
import com.ixvozo.wifiassist.activities.LogActivity;
import com.ixvozo.wifiassist.activities.NetworkAdvancedPropertiesActivity;
import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;
import com.ixvozo.wifiassist.activities.PowerSavingsActivity;
import com.ixvozo.wifiassist.activities.TrackerTutorialActivity;
import com.ixvozo.wifiassist.charting.PieChart;
import com.ixvozo.wifiassist.backend.LoginTask;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Every system-service lookup and database open in these tests goes through this application
	 * context, so shadow state set here is the state the launched screens read.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves an open network "Cafe", connects the phone to it and returns its key. */
	private static String connectTo(String ip) throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration config = new WifiConfiguration();
		// Android stores plain-text SSIDs wrapped in double quotes, while the screen's action bar
		// label is expected to show just Cafe.
		config.SSID = "\"Cafe\"";
		// Key management NONE makes the configuration an open network, which the first test
		// expects the screen to show as Open.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// The id returned by addNetwork is put into the connection info below, tying the fake
		// connection to this saved configuration.
		int id = wifi.addNetwork(config);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setNetworkId(id);
		Shadows.shadowOf(info).setSSID("\"Cafe\"");
		// The -40 dBm signal and the 54 link speed are what the properties screen renders, the
		// latter as "54 Mbps".
		Shadows.shadowOf(info).setRssi(-40);
		Shadows.shadowOf(info).setLinkSpeed(54);
		// getByName on an IP literal only parses it and does no lookup. The same string is
		// expected back in the IP address field.
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager conn = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi NetworkInfo is marked CONNECTED in both detailed and coarse state, which is
		// what makes the screen show status_connected.
		Shadows.shadowOf(conn).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Taking element 0 assumes no network was configured before this call, so the key built is
		// the one for Cafe.
		return WifiNetworkKey.buildKey(wifi.getConfiguredNetworks().get(0));
	}

	private static Intent network(Class<?> type, String key) {
		// The null is cast to String so that putExtra resolves to a single overload. The screens
		// get the network only through the SSID extra.
		return new Intent(app(), type).putExtra("SSID", key).putExtra("BSSID", (String) null);
	}

	/**
	 * This counts registered receivers for NETWORK_STATE_CHANGED_ACTION by class simple name, so
	 * any receiver class with that name is counted.
	 */
	private static int countNetworkStateReceivers() {
		int n = 0;
		for (android.content.BroadcastReceiver r : Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))) {
			n += r.getClass().getSimpleName().equals("NetworkStateReceiver") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void networkScreenShowsTheConnectionStoresTogglesAndForgets() throws Exception {
		AppRun.host();
		// The ANDROID_ID value dev-1 is the device id later used to read this device's uploaded
		// settings from AppRun.server().
		android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev-1");
		// Registration has to succeed here so that the uploads triggered by the toggles below can
		// be looked up under dev-1.
		assertTrue(new LoginTask(app(), null).registerDevice());
		String key = connectTo("10.0.5.0");
		ActivityController<NetworkPropertiesActivity> c = Robolectric.buildActivity(NetworkPropertiesActivity.class,
				network(NetworkPropertiesActivity.class, key)).setup();
		NetworkPropertiesActivity screen = c.get();
		assertEquals("Cafe", ((TextView) screen.findViewById(R.id.action_bar_label)).getText().toString());
		assertEquals(screen.getString(R.string.status_connected),
				((TextView) screen.findViewById(R.id.connection_status_label)).getText().toString());
		assertEquals("10.0.5.0", ((TextView) screen.findViewById(R.id.connection_ip_address)).getText().toString());
		assertEquals("54 Mbps", ((TextView) screen.findViewById(R.id.link_speed_label)).getText().toString());
		assertEquals("Open", ((TextView) screen.findViewById(R.id.link_security)).getText().toString());

		// one receiver however often the screen resumes
		c.pause().resume().pause().resume();
		// A count above one would mean a receiver is registered on resume and is never removed on
		// pause.
		assertEquals(1, countNetworkStateReceivers());

		screen.findViewById(R.id.wifi_automation_toggler).performClick();
		screen.findViewById(R.id.vpn_automation_toggler).performClick();
		// Only the first element of the settings pair is checked, here and in the other tests.
		WifiDatabase db = DbUtils.openLogStore(app());
		assertEquals(Boolean.TRUE, db.getWifi20Settings(WifiNetworkKey.fromKey(key)).first);
		// The upload arrives after the click, so the test polls until the server has a map for
		// this key with VPNAutomation TRUE. Reading it at once could find no map at all.
		AppRun.await("settings uploaded", () -> AppRun.server().wifiSettings("dev-1", key) != null
				&& Boolean.TRUE.equals(AppRun.server().wifiSettings("dev-1", key).get("VPNAutomation")));
		Map<String, Object> uploaded = AppRun.server().wifiSettings("dev-1", key);
		assertEquals(Boolean.FALSE, uploaded.get("WIFIAutomation"));
		assertEquals(Boolean.TRUE, uploaded.get("VPNAutomation"));
		// After another pause/resume cycle, the VPN toggle still reads checked, which shows that
		// the refresh on resume keeps the stored state.
		c.pause().resume();
		assertTrue(((ToggleButton) screen.findViewById(R.id.vpn_automation_toggler)).isChecked());

		// Back returns the VPN state and the key
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
		// The key comes back in the result under the extra name ssidfp, not under SSID.
		assertEquals(key, Shadows.shadowOf(screen).getResultIntent().getStringExtra("ssidfp"));

		// More > Forget removes the configuration, settings and cells, and closes the screen
		NetworkPropertiesActivity again = AppRun.launch(NetworkPropertiesActivity.class, network(NetworkPropertiesActivity.class, key));
		// A cell is stored after launch so that Forget has a cell row to delete, which the zero
		// count checks afterwards.
		db.addCell("gsm-1-2", WifiNetworkKey.fromKey(key), null);
		again.findViewById(R.id.menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The Forget choice is driven by calling the click listener the screen set on its popup,
		// passing the forget item.
		Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.forget));
		assertTrue(again.isFinishing());
		assertTrue(((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().isEmpty());
		assertEquals(0, db.queryCells(WifiNetworkKey.fromKey(key), null).getCount());
		// After Forget, the settings read FALSE, the same value a network that was never toggled
		// gives in the next test.
		assertEquals(Boolean.FALSE, db.getWifi20Settings(WifiNetworkKey.fromKey(key)).first);
		db.close();
	}

	@Test
	public void vpnToggleOpensTheUpgradePanelForAFreeUserPastFiveHotspots() throws Exception {
		AppRun.host();
		String key = connectTo("192.168.1.20");
		WifiDatabase db = DbUtils.openLogStore(app());
		// Five distinct keys, Hotspot0 through Hotspot4, get VPN usage rows, so enabling VPN for
		// Cafe would make a sixth hotspot.
		for (int i = 0; i < 5; i++) {
			db.initVpnUsage(WifiNetworkKey.fromKey("Hotspot" + i + "------{}"));
		}
		NetworkPropertiesActivity screen = AppRun.launch(NetworkPropertiesActivity.class, network(NetworkPropertiesActivity.class, key));
		ToggleButton vpn = screen.findViewById(R.id.vpn_automation_toggler);
		vpn.performClick();
		// The refused click leaves the toggle unchecked, opens the sliding upgrade panel and
		// stores nothing, so the stored value stays FALSE.
		assertFalse(vpn.isChecked());
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		assertEquals(Boolean.FALSE, db.getWifi20Settings(WifiNetworkKey.fromKey(key)).first);
		db.close();

		// the upgrade views open the panel too
		NetworkPropertiesActivity again = AppRun.launch(NetworkPropertiesActivity.class, network(NetworkPropertiesActivity.class, key));
		// A fresh screen is used so the panel starts closed, which shows that this click alone
		// opens it.
		again.findViewById(R.id.upgrade_label_big).performClick();
		assertTrue(again.getSlidingMenu().isMenuShowing());
	}

	private static List<String> rows(Activity screen) {
		ListView list = screen.findViewById(android.R.id.list);
		// A ListView only creates its row views once it has been measured and laid out. Measuring
		// with 0, 0 means unspecified in both directions, and the 480 by 2000 layout gives room
		// for every row these tests read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return AppRun.texts(list);
	}

	@Test
	public void advancedScreenListsCellsAndStoresAutomaticSwitching() {
		AppRun.host();
		// The key string is used exactly as stored. It goes to the screen as the SSID extra and to
		// the database through fromKey.
		String key = "Cafe------{0}{}{0}{}{}";
		WifiDatabase db = DbUtils.openLogStore(app());
		db.addCell("gsm-100-200", WifiNetworkKey.fromKey(key), null);
		db.addCell("gsm-300-400", WifiNetworkKey.fromKey(key), null);
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation here = new GsmCellLocation();
		// LAC 300 and CID 400 match the second stored cell, so that cell is expected first as
		// "300-400", followed by the "GSM (Registered)" row, with 100-200 further down.
		here.setLacAndCid(300, 400);
		Shadows.shadowOf(tm).setCellLocation(here);

		NetworkAdvancedPropertiesActivity screen = AppRun.launch(NetworkAdvancedPropertiesActivity.class,
				network(NetworkAdvancedPropertiesActivity.class, key));
		List<String> rows = rows(screen);
		assertEquals("300-400", rows.get(0));
		assertEquals("GSM (Registered)", rows.get(1));
		assertTrue(rows.contains("100-200"));
		assertTrue(screen.findViewById(R.id.forget_cells_button).isEnabled());

		CheckBox on = screen.findViewById(R.id.wifi_on_check);
		// With nothing stored, automatic switching shows checked. One click stores FALSE, and a
		// relaunch reads it back unchecked.
		assertTrue(on.isChecked());
		on.performClick();
		assertEquals(Boolean.FALSE, db.getAutoSettings(WifiNetworkKey.fromKey(key)).first);
		db.close();
		NetworkAdvancedPropertiesActivity again = AppRun.launch(NetworkAdvancedPropertiesActivity.class,
				network(NetworkAdvancedPropertiesActivity.class, key));
		assertFalse(((CheckBox) again.findViewById(R.id.wifi_on_check)).isChecked());
	}

	@Test
	public void forgetCellIdsDeletesThemForTheKeyAndTheBareSsidOnly() {
		AppRun.host();
		String key = "Cafe------{0}{}{0}{}{}";
		WifiDatabase db = DbUtils.openLogStore(app());
		// Three cells are stored: one under the full key, one under the bare SSID Cafe, and one
		// under a different network. Forget is expected to remove only the first two.
		db.addCell("gsm-100-200", WifiNetworkKey.fromKey(key), null);
		db.addCell("gsm-500-600", WifiNetworkKey.fromKey("Cafe"), null);
		db.addCell("gsm-700-800", WifiNetworkKey.fromKey("Other------{0}{}{0}{}{}"), null);
		NetworkAdvancedPropertiesActivity screen = AppRun.launch(NetworkAdvancedPropertiesActivity.class,
				network(NetworkAdvancedPropertiesActivity.class, key));
		// The cell stored under the bare SSID is also listed on the screen opened for the full
		// key.
		assertTrue(rows(screen).contains("500-600"));

		screen.findViewById(R.id.forget_cells_button).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted from the dialog click run before the list and
		// the button are checked.
		ShadowLooper.idleMainLooper();

		assertTrue(rows(screen).isEmpty());
		assertFalse(screen.findViewById(R.id.forget_cells_button).isEnabled());
		assertEquals(0, db.queryCells(WifiNetworkKey.fromKey("Cafe"), null).getCount());
		assertEquals(1, db.queryCells(WifiNetworkKey.fromKey("Other------{0}{}{0}{}{}"), null).getCount());
		db.close();

		// with nothing to forget the button stays off
		NetworkAdvancedPropertiesActivity empty = AppRun.launch(NetworkAdvancedPropertiesActivity.class,
				network(NetworkAdvancedPropertiesActivity.class, key));
		assertFalse(empty.findViewById(R.id.forget_cells_button).isEnabled());
	}

	@Test
	public void logScreenListsRowsNewestFirst() throws Exception {
		AppRun.host();
		WifiDatabase db = DbUtils.openLogStore(app());
		db.addLog(1, "near Cafe", "Cafe", null, null);
		// The 5 ms pause gives the second entry a later timestamp, so the newest-first order is
		// fixed. Its texts, the cell event and "GSM-1-2 for "Cafe"", come before the older
		// entry's.
		Thread.sleep(5);
		db.addLog(3, "", "Cafe", null, "gsm-1-2");
		db.close();
		LogActivity screen = AppRun.launch(LogActivity.class, new Intent());
		List<String> rows = rows(screen);
		assertEquals("Registered new Cell ID", rows.get(2));
		assertEquals("GSM-1-2 for \"Cafe\"", rows.get(3));
		assertEquals("WiFi switched On", rows.get(6));
		assertEquals("near Cafe", rows.get(7));
		screen.findViewById(R.id.up).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void powerSavingsPieShowsTheWifiOffShare() throws Exception {
		AppRun.host();
		WifiDatabase db = DbUtils.openLogStore(app());
		long now = System.currentTimeMillis();
		// The first report is four hours old and the second one hour old. The expected ratio of
		// 0.25 is one hour out of those four.
		db.reportActive(0, now - 4 * 3600000L);
		db.reportActive(1, now - 3600000L);
		db.close();
		PowerSavingsActivity screen = AppRun.launch(PowerSavingsActivity.class, new Intent());
		// Two seconds of main-looper time let the pie's delayed work finish before the ratio is
		// read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		// The ratio is read by reflection from PieChart's declared field ratio, compared with a
		// tolerance of 0.01.
		java.lang.reflect.Field ratio = PieChart.class.getDeclaredField("ratio");
		ratio.setAccessible(true);
		assertEquals(0.25f, ratio.getFloat(screen.findViewById(R.id.Pie)), 0.01f);
	}

	@Test
	public void faqShowsTheQuestionsAndGoesBack() {
		AppRun.host();
		FAQActivity screen = AppRun.launch(FAQActivity.class, new Intent());
		String text = ((TextView) screen.findViewById(R.id.content)).getText().toString();
		assertTrue(text.contains("What does WiFi Assistant do?"));
		screen.findViewById(R.id.up).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutEmailLinkOpensAMailToTheAddressShown() {
		AppRun.host();
		AboutActivity screen = AppRun.launch(AboutActivity.class, new Intent());
		TextView link = screen.findViewById(R.id.text_email_link);
		link.performClick();
		Intent mail = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The mail's scheme-specific part must equal the visible link text, so the address shown
		// and the address used cannot drift apart.
		assertEquals(link.getText().toString(), mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void helpPagesFromTheHomeScreenAcceptAndStartTheService() {
		AppRun.host();
		AssistantActivity home = AppRun.launch(AssistantActivity.class, new Intent());
		// The help Intent the home screen started for result is kept so that the result can be
		// delivered back to home later.
		Intent helpIntent = Shadows.shadowOf(home).peekNextStartedActivityForResult().intent;
		HelpActivity help = (HelpActivity) AppRun.follow(home);
		AppRun.startedServices(help);

		// The first URLSpan covering the first character of the terms text is clicked directly,
		// and it is expected to start an ACTION_VIEW.
		URLSpan terms = ((Spanned) ((TextView) help.findViewById(R.id.text_terms_hyperlink)).getText()).getSpans(0, 1, URLSpan.class)[0];
		terms.onClick(help.findViewById(R.id.text_terms_hyperlink));
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(help).getNextStartedActivity().getAction());

		Button next = help.findViewById(R.id.btnContinue);
		next.performClick();
		// Two Continue clicks reach the third page. There the button shows the done label and the
		// page3 dot uses the selected drawable.
		next.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(help.getString(R.string.button_help_done), next.getText().toString());
		assertEquals(R.drawable.tour_dot_selected,
				Shadows.shadowOf(((ImageView) help.findViewById(R.id.page3)).getDrawable()).getCreatedFromResId());
		// The third click ends the tour with result 1, finishes the screen and starts
		// AssistantService.
		next.performClick();
		assertEquals(1, Shadows.shadowOf(help).getResultCode());
		assertTrue(help.isFinishing());
		assertTrue(AppRun.startedServices(help).contains("com.ixvozo.wifiassist.AssistantService"));
		// Delivering result 1 to home is what leads to the agreement flag stored in licesing.pref.
		Shadows.shadowOf(home).receiveResult(helpIntent, 1, null);
		assertTrue(app().getSharedPreferences("licesing.pref", 0).getBoolean("key_is_agreed_on_license", false));

		// Back, and the page's home/up, leave with result 2
		HelpActivity back = AppRun.launch(HelpActivity.class, new Intent());
		back.findViewById(R.id.up).performClick();
		assertEquals(2, Shadows.shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());
	}

	@Test
	public void plusOneThanksAndCloses() {
		AppRun.host();
		GPlusRequestActivity screen = AppRun.launch(GPlusRequestActivity.class, new Intent());
		screen.findViewById(R.id.gplus_image).performClick();
		Intent plus = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		// The +1 request's data string has to name the app's package.
		assertTrue(plus.getDataString().contains("com.ixvozo.wifiassist"));
		Shadows.shadowOf(screen).receiveResult(plus, Activity.RESULT_OK, null);
		// A RESULT_OK shows the toast but does not finish the screen at once. Finishing happens
		// only after two seconds of looper time.
		assertEquals("Thank, you!", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(screen.isFinishing());

		GPlusRequestActivity dismissed = AppRun.launch(GPlusRequestActivity.class, new Intent());
		// Both dismiss and cancel finish the screen immediately, with no delay.
		dismissed.findViewById(R.id.dismiss).performClick();
		assertTrue(dismissed.isFinishing());
		GPlusRequestActivity cancelled = AppRun.launch(GPlusRequestActivity.class, new Intent());
		cancelled.findViewById(R.id.cancel).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void onboardingLaterTurnsAutostartOffAndReachesHome() {
		AppRun.host();
		Activity terms = AppRun.launch(ActivationScreenActivity.class, new Intent());
		// Continue on the activation screen stores both the licence agreement and
		// SendCustomDimensions in licesing.pref.
		terms.findViewById(R.id.btnContinue).performClick();
		android.content.SharedPreferences licence = app().getSharedPreferences("licesing.pref", 0);
		assertTrue(licence.getBoolean("key_is_agreed_on_license", false));
		assertTrue(licence.getBoolean("SendCustomDimensions", false));

		Activity tracker = AppRun.follow(terms);
		assertEquals(TrackerTutorialActivity.class, tracker.getClass());
		// Later turns the autostart preference off, so no AssistantService start is expected, and
		// it moves on to the hacker tutorial.
		tracker.findViewById(R.id.btnLater).performClick();
		assertFalse(app().getSharedPreferences("assistant.pref", 0).getBoolean("autostart", true));
		assertFalse(AppRun.startedServices(tracker).contains(AssistantService.class.getName()));
		Activity hacker = AppRun.follow(tracker);
		assertEquals(HackerTutorialActivity.class, hacker.getClass());
		// Got it on the last tutorial leads to the home screen, AssistantActivity.
		hacker.findViewById(R.id.btnGotit).performClick();
		assertEquals(AssistantActivity.class, AppRun.follow(hacker).getClass());
	}
}
