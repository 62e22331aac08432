/*
 * Tests the home screen, AssistantActivity, by tapping it and its dialogs as a user would. Wi-Fi,
 * connectivity and scan state come from Robolectric shadows. Helpers save configurations, set
 * connection info and NetworkInfo together, and set scan results. Every broadcast first waits for
 * any NetworkScanThread to end, because the network list ignores a reload asked for while a scan
 * runs. phone() resets the static flags and preferences that DialogBuilder, AssistantActivity,
 * MainFragment, NetworkListAdapter, WiFiApp, AssistantService and AssistantPrefs keep across
 * tests. Assertions read the adapter's rows, the latest dialog, WiFiApp's static state and the
 * WifiDatabase store.
 */
package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;
import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.fragments.MainFragment;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.ixvozo.wifiassist.prefs.AssistantPrefs;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The home screen's jobs, tapped through as a user does: Wi-Fi, connectivity and scan state come
 * from Robolectric's shadows, broadcasts are sent as the phone sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Context app;
    private WifiManager wifi;

    @Before
    public void phone() {
        AppRun.host();
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Process-wide state of the app left by an earlier test in the same sandbox.
        DialogBuilder.bubbleShown = false;
        DialogBuilder.vpnBubbleShown = false;
        DialogBuilder.hotspotBubbleShown = false;
        DialogBuilder.wifiOffBubbleShown = false;
        AssistantActivity.menuOpen.set(false);
        MainFragment.anchorPosition = null;
        NetworkListAdapter.loading = 0;
        WiFiApp.wifiPausedFromUi = false;
        WiFiApp.assistantPaused = false;
        AssistantService.lastCellSsid = null;
        // Every bubble kind is switched on and the assistant's Wi-Fi-off flag cleared, so each
        // bubble test starts from the same point.
        AssistantPrefs.setBubbleVpn(true);
        AssistantPrefs.setBubbleWifi(true);
        AssistantPrefs.setBubbleLearning(true);
        AssistantPrefs.clearWifiDisabledByAssistant();
    }

    // ---- the phone's part ----

    private int saved(String ssid, boolean secured) {
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        c.allowedKeyManagement.set(secured ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
        if (secured) {
            c.preSharedKey = "\"secret12\"";
        }
        return wifi.addNetwork(c);
    }

    private static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The last BSSID byte is the SSID's hash masked to 0–255 and printed as two hex digits, so
        // one SSID always gets the same BSSID.
        r.BSSID = "00:11:22:33:44:" + String.format("%02x", ssid.hashCode() & 0xff);
        r.capabilities = capabilities;
        r.level = level;
        return r;
    }

    private void wifiOn(boolean on) {
        wifi.setWifiEnabled(on);
        if (!on) {
            // Turning Wi-Fi off also drops the connection, so no connected state stays behind
            // while off.
            connected(-1, null);
        }
    }

    private void connected(int networkId, String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network id of 0 or more means connected; -1 means disconnected. The SSID is quoted as
        // WifiInfo reports it, and "<unknown ssid>" is used when there is none.
        boolean up = networkId >= 0;
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setNetworkId(networkId);
        Shadows.shadowOf(info).setSSID(ssid == null ? "<unknown ssid>" : "\"" + ssid + "\"");
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    private void scans(ScanResult... results) {
        // Called with no arguments, this sets an empty scan list (no network in range).
        Shadows.shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    private void broadcastNetwork(NetworkInfo.State state) {
        Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        broadcast(i);
    }

    private void broadcastWifiState(int state) {
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
    }

    /**
     * Sends a broadcast as the phone does, once the network list's scan thread (if one runs) is over:
     * the list ignores a reload asked for while it runs.
     */
    private void broadcast(Intent intent) {
        awaitScanOver();
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static void awaitScanOver() {
        // Threads are matched by the simple class name NetworkScanThread; the wait ends when no
        // such thread remains.
        AppRun.await("list scan over", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("NetworkScanThread")));
    }

    /** Draws the screen frame by frame, as the phone does, so animations such as the drawer's run. */
    private static void drawFrames(Activity a) {
        // The bitmap is at least 1 by 1 pixel, since a zero-sized bitmap cannot be created before
        // layout gives the root a size.
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        // 50 frames of 20 ms advance the clock by one second, drawing each frame so the drawer's
        // animation reaches its end.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            root.draw(new android.graphics.Canvas(b));
        }
    }

    private AssistantActivity home() {
        return home(new Intent());
    }

    private AssistantActivity home(Intent intent) {
        return AppRun.launch(AssistantActivity.class, intent);
    }

    private static ListView list(Activity home) {
        return (ListView) home.findViewById(android.R.id.list);
    }

    private static NetworkListAdapter adapter(Activity home) {
        return (NetworkListAdapter) list(home).getAdapter();
    }

    private static WifiNetworkInfo row(Activity home, String ssid) {
        NetworkListAdapter a = adapter(home);
        // Stops before the last position, the add-network row, whose item is null; returns null
        // when no row has the SSID.
        for (int i = 0; i < a.getCount() - 1; i++) {
            WifiNetworkInfo n = (WifiNetworkInfo) a.getItem(i);
            if (ssid.equals(n.ssid)) {
                return n;
            }
        }
        return null;
    }

    /**
     * -1 when the SSID is not listed, skipping the add-network row as row() does.
     */
    private static int position(Activity home, String ssid) {
        NetworkListAdapter a = adapter(home);
        for (int i = 0; i < a.getCount() - 1; i++) {
            if (ssid.equals(((WifiNetworkInfo) a.getItem(i)).ssid)) {
                return i;
            }
        }
        return -1;
    }

    private static void tapRow(Activity home, int position) {
        ListView l = list(home);
        // The adapter's view for the position is passed as the clicked view, as a real tap would
        // pass it.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> options(AlertDialog dialog) {
        // The option texts of a row dialog, in list order, compared whole against the string
        // arrays.
        ListView l = (ListView) dialog.findViewById(R.id.option_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add((String) l.getAdapter().getItem(i));
        }
        return out;
    }

    /** Picks an option once the list's scan is over, so a reload the option asks for is not ignored. */
    private static void choose(AlertDialog dialog, int position) {
        awaitScanOver();
        ListView l = (ListView) dialog.findViewById(R.id.option_list);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
        ShadowLooper.idleMainLooper();
    }

    private static MainFragment main(AssistantActivity home) {
        return (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static void tapBigButton(AssistantActivity home) {
        home.findViewById(R.id.vpn_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Wi-Fi on and connected to the secured network Home, which is also the only network in range.
     */
    private void connectedHome() {
        wifiOn(true);
        int id = saved("Home", true);
        connected(id, "Home");
        scans(scan("Home", "[WPA2-PSK-CCMP]", -50));
    }

    private WifiNetworkKey homeKey() {
        // The key of the currently connected network, as the service computes it.
        return AssistantService.getCurrentNetwork(app);
    }

    // ---- job 1: the big button ----

    @Test
    public void bigButtonTurnsWifiOnWithASpinnerUntilConnectedAndOffAgain() {
        wifiOn(false);
        AssistantActivity home = home();
        assertEquals(home.getString(R.string.main_status1_wifi_off_vpn_off), text(home, R.id.hotspot_name));
        assertEquals(home.getString(R.string.main_status2_wifi_off_vpn_off), text(home, R.id.status));

        // Turning Wi-Fi on shows the spinner in place of the button until a connection is
        // reported.
        tapBigButton(home);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vpn_spinner).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.vpn_button).getVisibility());

        // The phone joins the network: the spinner gives way to the connected state.
        int id = saved("Home", true);
        connected(id, "Home");
        broadcastNetwork(NetworkInfo.State.CONNECTED);
        // Awaited because the connected state reaches the screen only after the broadcast is
        // handled.
        AppRun.await("connected network shown", () -> text(home, R.id.hotspot_name).equals("Home"));
        assertEquals(3, WiFiApp.wifiState);
        assertEquals(View.GONE, home.findViewById(R.id.vpn_spinner).getVisibility());
        assertEquals("Home", text(home, R.id.hotspot_name));
        assertEquals(home.getString(R.string.main_status2_wifi_connected_vpn_off), text(home, R.id.status));

        // On but not connected: the button turns Wi-Fi off.
        connected(-1, null);
        broadcastNetwork(NetworkInfo.State.DISCONNECTED);
        assertEquals(home.getString(R.string.main_status1_wifi_disc_vpn_off), text(home, R.id.hotspot_name));
        tapBigButton(home);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void tappingTheSpinnerCancelsTheWifiConnect() {
        wifiOn(false);
        AssistantActivity home = home();
        tapBigButton(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.vpn_spinner).getVisibility());
        // The spinner's tap puts the button back.
        home.findViewById(R.id.vpn_spinner).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.vpn_spinner).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.vpn_button).getVisibility());
    }

    // ---- the VPN button rules (connected) ----

    /** The backend's usage answer reaches the app (WiFiApp.initServices asks for it): a free user, nothing used. */
    private void awaitUsage() {
        // Feeds {"consumption":0} straight into the usage callback. The launcher must then be
        // finished; setRunning(false) makes the user a free user.
        try {
            ((WiFiApp) app).onJsonFetched(0, new org.json.JSONObject("{\"consumption\":0}"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        assertTrue(VpnLauncher.isFinished());
        VpnLauncher.setRunning(false);
    }

    private AssistantActivity connectedFreeUser() {
        connectedHome();
        awaitUsage();
        return home();
    }

    @Test
    public void newHotspotAsksToSecureItAndAlwaysStoresVpnAndWifiAutomation() {
        AssistantActivity home = connectedFreeUser();
        WifiDatabase db = DbUtils.openLogStore(app);
        WifiNetworkKey key = homeKey();
        assertEquals(Boolean.FALSE, db.getWifi20Settings(key).first);

        tapBigButton(home);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Home", text(confirm, R.id.wifi_name));
        ((CheckBox) confirm.findViewById(R.id.vpn_auto_checkbox)).setChecked(true);
        confirm.findViewById(R.id.vpn_confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(confirm.isShowing());
        // The confirm dialog also clears the shared dialogOpen flag when it closes.
        assertFalse(DialogBuilder.dialogOpen.get());
        assertEquals(Boolean.TRUE, db.getWifi20Settings(key).first);
        assertEquals(Boolean.TRUE, db.getWifi20Settings(key).second);
        db.close();
        main(home).stopVpn();
    }

    @Test
    public void vpnRulesForAFreeUser() {
        AssistantActivity home = connectedFreeUser();
        WifiDatabase db = DbUtils.openLogStore(app);

        // "Not now" on the confirm keeps the settings as they were.
        tapBigButton(home);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dismiss button ("Not now") closes the confirm dialog without touching the stored
        // settings.
        confirm.findViewById(R.id.vpn_dissmiss).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isShowing());
        assertEquals(Boolean.FALSE, db.getWifi20Settings(homeKey()).first);

        // Five other hotspots already secured: the upgrade menu instead of the confirm.
        for (int i = 0; i < 5; i++) {
            // Five other networks recorded as VPN-secured, each keyed by fromKey with the same
            // suffix used throughout these tests.
            db.updateVpnUsage(WifiNetworkKey.fromKey("Other" + i + "------{}{}{}{}{}"), 0L, false, false);
        }
        tapBigButton(home);
        assertTrue(AssistantActivity.menuOpen.get());
        // The same dialog is still the latest, so the upgrade menu opened in place of a new
        // confirm.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        // Closes the sliding menu before the limit check reopens it.
        home.getSlidingMenu().showContent();

        // Over 500 MiB used: the limit toast and the menu.
        VpnLauncher.setTimestamp(524288000L + 1);
        tapBigButton(home);
        assertEquals(home.getString(R.string.toast_limit_reached), ShadowToast.getTextOfLatestToast());
        assertTrue(AssistantActivity.menuOpen.get());
        assertEquals(0, WiFiApp.vpnState);
        db.close();
    }

    @Test
    public void vpnRulesForAHotspotAlreadySecured() {
        AssistantActivity home = connectedFreeUser();
        WifiDatabase db = DbUtils.openLogStore(app);
        // Home is secured together with five others, so it counts among the first five secured.
        db.updateVpnUsage(homeKey(), 0L, false, false);
        for (int i = 0; i < 5; i++) {
            db.updateVpnUsage(WifiNetworkKey.fromKey("Other" + i + "------{}{}{}{}{}"), 0L, false, false);
        }
        db.close();

        // Among the first five secured: the button toggles the VPN straight away.
        tapBigButton(home);
        // No dialog at all: the tap turned the VPN straight on (vpnState 1).
        assertEquals(1, WiFiApp.vpnState);
        assertNull(ShadowDialog.getLatestDialog());
        main(home).stopVpn();

        // A premium user is asked about a hotspot only when it was never secured.
        VpnLauncher.setRunning(true);
        tapBigButton(home);
        assertEquals(1, WiFiApp.vpnState);
        assertFalse(AssistantActivity.menuOpen.get());
        main(home).stopVpn();
    }

    // ---- job 2: the network list ----

    @Test
    public void networkListLoadsRankedAndRefreshesOnBroadcasts() {
        // Five networks and the add row make six rows. The ranks are: connected 3, saved and in
        // range 2, unsaved and in range 1, saved but out of range 0. Within one rank the stronger
        // signal comes first, so Cafe at -40 precedes Library at -70. Office, with rank 0, is last
        // before the add row, at position 4.
        wifiOn(true);
        int home = saved("Home", true);
        saved("Office", true);
        saved("Gym", false);
        connected(home, "Home");
        scans(scan("Home", "[WPA2-PSK-CCMP]", -50), scan("Gym", "[ESS]", -60), scan("Cafe", "[ESS]", -40),
                scan("Library", "[WPA2-PSK-CCMP]", -70));
        AssistantActivity screen = home();
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        AppRun.await("list loaded", () -> adapter(screen).getCount() == 6);

        NetworkListAdapter a = adapter(screen);
        assertEquals("Home", ((WifiNetworkInfo) a.getItem(0)).ssid);
        assertEquals(3, ((WifiNetworkInfo) a.getItem(0)).rank);
        assertEquals(2, row(screen, "Gym").rank);
        assertEquals(1, row(screen, "Cafe").rank);
        assertTrue(position(screen, "Cafe") < position(screen, "Library"));
        assertEquals(0, row(screen, "Office").rank);
        assertEquals(4, position(screen, "Office"));
        // Position 5 is the add-network row: null item, and a view labelled with the add-network
        // text.
        assertNull(a.getItem(5));
        View addRow = a.getView(5, null, list(screen));
        assertEquals(screen.getString(R.string.add_wifi_network), ((TextView) addRow.findViewById(R.id.network_ssid)).getText().toString());
        View first = a.getView(0, null, list(screen));
        assertEquals(screen.getString(R.string.connected), ((TextView) first.findViewById(R.id.network_property)).getText().toString());

        // A new scan result reaches the list through the receiver.
        scans(scan("Home", "[WPA2-PSK-CCMP]", -50), scan("Park", "[ESS]", -40));
        broadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppRun.await("new scan listed", () -> row(screen, "Park") != null);
        assertNull(row(screen, "Cafe"));
    }

    // ---- job 3: a row's dialog ----

    @Test
    public void rowsOpenTheDialogOfTheirState() {
        // Each row state has its own option array: connected Home, saved in-range Gym, saved
        // out-of-range Office, and after Wi-Fi goes off, Home listed from the store.
        wifiOn(true);
        int homeId = saved("Home", true);
        int gymId = saved("Gym", false);
        saved("Office", true);
        connected(homeId, "Home");
        scans(scan("Home", "[WPA2-PSK-CCMP]", -50), scan("Gym", "[ESS]", -60));
        AssistantActivity screen = home();
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        AppRun.await("list loaded", () -> position(screen, "Office") >= 0);

        tapRow(screen, position(screen, "Home"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.connected_array)), options(dialog));
        assertEquals("Home", text(dialog, R.id.title));
        dialog.dismiss();

        tapRow(screen, position(screen, "Gym"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.not_connected_array)), options(dialog));
        choose(dialog, 0); // Connect
        assertFalse(dialog.isShowing());
        // Connect records the chosen network's id and SSID in WiFiApp before the phone reports
        // anything.
        assertEquals(gymId, WiFiApp.networkId);
        assertEquals("Gym", WiFiApp.lastSsid);
        assertEquals(2, WiFiApp.wifiState);

        // Refreshes WiFiApp's state from the phone, so the next dialog is chosen from current
        // state rather than the pending Connect.
        WiFiApp.refreshWifiState();
        tapRow(screen, position(screen, "Office"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.out_of_range_array)), options(dialog));
        choose(dialog, 0); // Forget
        AppRun.await("forgotten network unlisted", () -> row(screen, "Office") == null);
        assertFalse(dialog.isShowing());
        // Forget removes the configuration from the phone's saved list as well as the row.
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            assertFalse("\"Office\"".equals(c.SSID));
        }

        // Wi-Fi off: the saved networks are listed from the store with only their settings.
        WifiDatabase db = DbUtils.openLogStore(app);
        // Gives Home stored settings, so it stays listed from the store while Wi-Fi is off; those
        // rows have rank 0.
        db.updateWifi20Settings(WifiNetworkKey.fromKey("Home------{}{}{}{}{}"), false, true);
        db.close();
        wifiOn(false);
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        AppRun.await("stored networks listed", () -> row(screen, "Home") != null && row(screen, "Home").rank == 0);
        tapRow(screen, position(screen, "Home"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.wifi_off_array)), options(dialog));
        choose(dialog, 0); // View Network Settings
        // View Network Settings opens NetworkPropertiesActivity.
        Intent settings = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(NetworkPropertiesActivity.class.getName(), settings.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgettingANetworkWithoutASavedConfigurationDeletesItsRecords() {
        // Attic and Loft exist only in the store, each with settings and one cell, and have no
        // saved configuration on the phone.
        WifiDatabase db = DbUtils.openLogStore(app);
        WifiNetworkKey attic = WifiNetworkKey.fromKey("Attic------{}{}{}{}{}");
        WifiNetworkKey loft = WifiNetworkKey.fromKey("Loft------{}{}{}{}{}");
        for (WifiNetworkKey key : Arrays.asList(attic, loft)) {
            db.getWifi20Settings(key);
            db.addCell("310-260-1-2", key, null);
        }
        wifiOn(false);
        AssistantActivity screen = home();
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        AppRun.await("stored networks listed", () -> row(screen, "Attic") != null);

        // Wi-Fi is back on before the list reloads: the stored row is out of range.
        wifiOn(true);
        scans();
        WiFiApp.refreshWifiState();
        tapRow(screen, position(screen, "Attic"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.out_of_range_array)), options(dialog));
        choose(dialog, 0); // Forget
        assertFalse(dialog.isShowing());
        // Forgetting a network that has no configuration still deletes its stored cells.
        assertEquals(0, db.queryCells(attic, null).getCount());

        // The same from the in-range dialog.
        WifiNetworkInfo stored = new WifiNetworkInfo();
        stored.key = loft.toString();
        // A row built by hand with only Loft's key opens the in-range dialog, where Forget is the
        // second option.
        DialogBuilder.showNotConnectedOptions(screen, adapter(screen), stored);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        choose(dialog, 1); // Forget
        assertFalse(dialog.isShowing());
        assertEquals(0, db.queryCells(loft, null).getCount());
        db.close();
    }

    // ---- job 4: adding a network ----

    @Test
    public void addNetworkDialogFromTheLastRowTheButtonAScanRowAndAFailedPassword() {
        // The add form is reached four ways: from the last row, after a failed password, from a
        // scan-only row, and from the drawer's button.
        wifiOn(true);
        int homeId = saved("Home", true);
        connected(homeId, "Home");
        scans(scan("Home", "[WPA2-PSK-CCMP]", -50), scan("Cafe", "[WPA2-PSK-CCMP]", -40));
        AssistantActivity screen = home();
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        AppRun.await("list loaded", () -> row(screen, "Cafe") != null);

        // The last row: an empty form, Save enabled only once it is valid.
        tapRow(screen, adapter(screen).getCount() - 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View save = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(save.isEnabled());
        EditText name = (EditText) dialog.findViewById(R.id.edit_ssid);
        Spinner security = (Spinner) dialog.findViewById(R.id.spinner_security);
        // Position 2 of the security spinner needs a password, so a name alone keeps Save
        // disabled; an eight-character password enables it.
        security.setSelection(2);
        name.setText("Attic");
        assertFalse(save.isEnabled());
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("pass1234");
        assertTrue(save.isEnabled());
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(DialogBuilder.dialogOpen.get());
        assertEquals("Attic", WiFiApp.lastSsid);
        WifiConfiguration added = null;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            if (c.SSID.contains("Attic")) {
                added = c;
            }
        }
        assertNotNull(added);
        // Quoted: the phone reads an unquoted SSID as hex.
        assertEquals("\"Attic\"", added.SSID);
        // The session records the id that addNetwork gave the new configuration.
        assertEquals(added.networkId, WiFiApp.networkId);

        // The wrong password: the phone reports ERROR_AUTHENTICATING, the form comes back for it.
        Intent failed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        broadcast(failed);
        AppRun.await("form back", () -> "Password authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Attic", ((EditText) dialog.findViewById(R.id.edit_ssid)).getText().toString());
        // The form comes back with the SSID filled in and locked, so only the password can be
        // retyped.
        assertFalse(dialog.findViewById(R.id.edit_ssid).isEnabled());
        assertEquals("Password authentication failed.", ShadowToast.getTextOfLatestToast());
        // Cancel clears the session.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(DialogBuilder.dialogOpen.get());
        // Cancel resets the session to an empty SSID and network id -1.
        assertEquals("", WiFiApp.lastSsid);
        assertEquals(-1, WiFiApp.networkId);

        // A scan-only row: its SSID and security fixed.
        tapRow(screen, position(screen, "Cafe"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cafe", ((EditText) dialog.findViewById(R.id.edit_ssid)).getText().toString());
        // Scan-only Cafe advertises WPA2, so its form shows security position 2 and locks it along
        // with the SSID.
        assertFalse(dialog.findViewById(R.id.spinner_security).isEnabled());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_security)).getSelectedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The drawer's add-network button.
        screen.findViewById(R.id.add_network).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.edit_ssid).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    // ---- job 5: bubbles ----

    @Test
    public void wifiOffBubbleWhenTheAssistantTurnedWifiOffClosesWhenStaleAndItsCheckboxTurnsItOff() {
        wifiOn(true);
        AssistantActivity screen = home();
        // Waits until the button's on-screen position is recorded, before any bubble is asked for.
        AppRun.await("button laid out", () -> MainFragment.anchorPosition != null);

        // The assistant turns Wi-Fi off.
        AssistantPrefs.setWifiDisabledByAssistant(true);
        wifiOn(false);
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        Dialog bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble.isShowing());
        assertTrue(DialogBuilder.wifiOffBubbleShown);
        // Showing the bubble consumes the assistant's Wi-Fi-off flag.
        assertFalse(AssistantPrefs.isWifiDisabledByAssistant());

        // Wi-Fi comes back: the bubble no longer fits and closes.
        wifiOn(true);
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertFalse(bubble.isShowing());
        // Both the bubble and the shared bubbleShown flag are cleared when the bubble no longer
        // fits.
        assertFalse(DialogBuilder.bubbleShown);

        // Next time its checkbox turns it off for good.
        AssistantPrefs.setWifiDisabledByAssistant(true);
        wifiOn(false);
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        bubble = ShadowDialog.getLatestDialog();
        assertTrue(bubble.isShowing());
        ((CheckBox) bubble.findViewById(R.id.checkbox)).setChecked(true);
        bubble.findViewById(R.id.cross).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(bubble.isShowing());
        // Ticking the checkbox before the cross turns the Wi-Fi-off bubble setting off.
        assertFalse(AssistantPrefs.isBubbleWifi());
        AssistantPrefs.setWifiDisabledByAssistant(true);
        wifiOn(true);
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        wifiOn(false);
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        // A full off-on-off cycle with the flag set opens no new dialog; the latest is still the
        // closed bubble.
        assertSame(bubble, ShadowDialog.getLatestDialog());
    }

    /** The home screen is open when the service learns a cell for the connected network. */
    private void learnCellOnHomeScreen() {
        // The screen is opened before the cell is stored. Setting lastCellSsid and sending the
        // Wi-Fi broadcast then lets the open screen find the learned cell.
        WifiDatabase db = DbUtils.openLogStore(app);
        home();
        db.addCell("310-260-1-2", homeKey(), null);
        db.close();
        AssistantService.lastCellSsid = "Home";
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
    }

    @Test
    public void learnedBubbleThenTheVpnTipWhichClosesWhenWifiGoesOff() {
        connectedHome();
        learnCellOnHomeScreen();
        AppRun.await("learned bubble", () -> DialogBuilder.hotspotBubbleShown);

        Dialog learned = ShadowDialog.getLatestDialog();
        assertTrue(learned.isShowing());
        assertTrue(DialogBuilder.hotspotBubbleShown);
        // Showing the learned bubble clears lastCellSsid to an empty string, so it is shown only
        // once.
        assertEquals("", AssistantService.lastCellSsid);
        learned.findViewById(R.id.cross).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(learned.isShowing());
        // The cross alone, without the checkbox, leaves learning bubbles on.
        assertTrue(AssistantPrefs.isBubbleLearning());

        // Then the VPN tip, shown because the VPN is off.
        Dialog vpnTip = ShadowDialog.getLatestDialog();
        assertNotSame(learned, vpnTip);
        assertTrue(vpnTip.isShowing());
        assertTrue(DialogBuilder.vpnBubbleShown);

        // Wi-Fi goes off: the tip no longer fits and closes.
        wifiOn(false);
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        // Wi-Fi going off closes the VPN tip and clears its flag.
        assertFalse(vpnTip.isShowing());
        assertFalse(DialogBuilder.vpnBubbleShown);
    }

    @Test
    public void vpnTipCheckboxTurnsItOffForGood() {
        connectedHome();
        // With learning bubbles off, the VPN tip comes straight after the cell is learned.
        AssistantPrefs.setBubbleLearning(false);
        learnCellOnHomeScreen();

        // With learning bubbles turned off, a learned cell shows the VPN tip directly.
        AppRun.await("VPN tip", () -> DialogBuilder.vpnBubbleShown);
        Dialog vpnTip = ShadowDialog.getLatestDialog();
        assertTrue(vpnTip.isShowing());
        assertTrue(DialogBuilder.vpnBubbleShown);
        ((CheckBox) vpnTip.findViewById(R.id.checkbox)).setChecked(true);
        vpnTip.findViewById(R.id.cross).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(vpnTip.isShowing());
        assertFalse(AssistantPrefs.isBubbleVpn());
    }

    // ---- job 6: the side drawer ----

    @Test
    public void drawerOpensClosesAndItsToggleRunsTheService() {
        wifiOn(true);
        AssistantActivity screen = home();
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        View drawerList = screen.findViewById(R.id.drawer_list);
        ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.assistant_button);

        // Opening the drawer syncs the toggle with the running service.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AssistantService.class);
        Shadows.shadowOf(am).setServices(Collections.singletonList(running));
        screen.findViewById(R.id.hamburger).performClick();
        drawFrames(screen);
        assertTrue(drawer.isDrawerOpen(drawerList));
        assertTrue(toggle.isChecked());
        screen.findViewById(R.id.hamburger).performClick();
        drawFrames(screen);
        assertFalse(drawer.isDrawerOpen(drawerList));
        Shadows.shadowOf(am).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        screen.findViewById(R.id.hamburger).performClick();
        drawFrames(screen);
        assertFalse(toggle.isChecked());

        // On: the service is started and bound.
        Intent serviceIntent = new Intent(app, AssistantService.class);
        // The service is created by hand and mapped to the bind intent, so the toggle's bind
        // receives this instance's binder.
        AssistantService service = Robolectric.buildService(AssistantService.class, serviceIntent).create().get();
        Shadows.shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, AssistantService.class), service.onBind(serviceIntent));
        AppRun.startedServices(app);
        // The count of bindings before the tap; on adds exactly one and off removes it.
        int bindings = Shadows.shadowOf((android.app.Application) app).getBoundServiceConnections().size();
        toggle.performClick();
        // The activity's private bound field turns true once the connection callback runs.
        AppRun.await("service connected", () -> ReflectionHelpers.<Boolean>getField(screen, "bound"));
        assertTrue(AppRun.startedServices(app).contains(AssistantService.class.getName()));
        assertEquals(bindings + 1, Shadows.shadowOf((android.app.Application) app).getBoundServiceConnections().size());

        // Off: shut down, unbound, stopped, and the Wi-Fi adapter question.
        toggle.performClick();
        // Off shuts the service down through its binder, unbinds, records a stop, shows the
        // service-off toast and asks the power-adapter question.
        AppRun.await("service shut down", () -> Shadows.shadowOf(service).isStoppedBySelf());
        assertEquals(bindings, Shadows.shadowOf((android.app.Application) app).getBoundServiceConnections().size());
        Intent stopped = Shadows.shadowOf((android.app.Application) app).getNextStoppedService();
        assertEquals(AssistantService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(screen.getString(R.string.toast_service_off), ShadowToast.getTextOfLatestToast());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.power_adapter_status_question),
                Shadows.shadowOf(question).getMessage().toString());
    }

    // ---- job 7: the upgrade menu ----

    @Test
    public void upgradeButtonOpensTheMenuAndBubblesStayClosedWhileItIsOpen() {
        wifiOn(false);
        AssistantActivity screen = home();
        screen.findViewById(R.id.upgrade).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.getSlidingMenu().isMenuShowing());
        assertTrue(AssistantActivity.menuOpen.get());

        AssistantPrefs.setWifiDisabledByAssistant(true);
        // A Wi-Fi-off bubble that would show otherwise stays closed while the menu is open.
        broadcastWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertNull(ShadowDialog.getLatestDialog());

        screen.findViewById(R.id.menu).performClick();
        assertFalse(screen.getSlidingMenu().isMenuShowing());
        assertFalse(AssistantActivity.menuOpen.get());
    }

    // ---- job 8: a learned cell ----

    @Test
    public void learnedCellBroadcastReloadsTheList() {
        connectedHome();
        AssistantActivity screen = home();
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        AppRun.await("list loaded", () -> row(screen, "Home") != null);
        // cellsStored counts the cells stored for the row's network: 0 at first, then 1 after the
        // cell is added and the learned-cell broadcast reloads the list.
        assertEquals(0, row(screen, "Home").cellsStored);

        WifiDatabase db = DbUtils.openLogStore(app);
        db.addCell("310-260-1-2", homeKey(), null);
        db.close();
        // This broadcast bypasses broadcast(), so it waits for the scan here; otherwise the reload
        // could be ignored.
        awaitScanOver();
        WiFiApp.sendBroadcastMessage(CellTowerConstants.registeredKey);
        AppRun.await("learned cell listed", () -> row(screen, "Home").cellsStored == 1);
    }

    // ---- job 9: results and intents ----

    @Test
    public void networkSettingsResultRepeatsTheVpnClick() {
        AssistantActivity screen = connectedFreeUser();
        broadcastWifiState(WifiManager.WIFI_STATE_ENABLED);
        AppRun.await("list loaded", () -> row(screen, "Home") != null);
        tapRow(screen, position(screen, "Home"));
        // Option 2 of the connected dialog opens network settings for a result with request code
        // 1.
        choose(ShadowAlertDialog.getLatestAlertDialog(), 2); // Wifi Settings
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        // The user turns on the hotspot's VPN automation and goes back.
        NetworkPropertiesActivity settings = AppRun.launch(NetworkPropertiesActivity.class, started.intent);
        settings.findViewById(R.id.vpn_automation_toggler).performClick();
        settings.onBackPressed();
        Intent result = Shadows.shadowOf(settings).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(settings).getResultCode());
        // Turning VPN automation on and going back returns RESULT_OK with vpn set to true.
        assertTrue(result.getBooleanExtra("vpn", false));
        Shadows.shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // For a hotspot never secured, that result repeats the VPN tap and so opens the confirm
        // dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Home", text(confirm, R.id.wifi_name));

        // With the VPN already on (the hotspot among those secured), the same result leaves it on.
        confirm.dismiss();
        WifiDatabase db = DbUtils.openLogStore(app);
        db.updateVpnUsage(homeKey(), 0L, false, false);
        db.close();
        WiFiApp.vpnState = 2;
        Shadows.shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // Home is now secured and vpnState is 2, so the same result leaves vpnState at 2.
        assertEquals(2, WiFiApp.vpnState);
    }

    @Test
    public void vpnActivateExtraPressesTheButtonOnce() {
        connectedHome();
        awaitUsage();
        // Launched with VPNActivate true, the screen presses the VPN button itself, which opens
        // the confirm dialog for this unsecured hotspot.
        AssistantActivity screen = home(new Intent(app, AssistantActivity.class).putExtra("VPNActivate", true));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        // The extra is consumed, so a later resume does not press the button again.
        assertNull(screen.getIntent().getExtras());
    }
}
