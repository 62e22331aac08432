/*
 * Drives the app end to end under Robolectric against a local BackendServer, starting each test
 * from a phone whose Wi-Fi is connected to the saved network "Cafe". Tests work the VPN button,
 * the consent request, the consumption fetch and the analytics uploader. They check both the app's
 * static state (WiFiApp.vpnState, VpnLauncher's total, OpenVpnManagementThread) and what the
 * server recorded. Much of that state lives in static fields and background tasks, so each step
 * that starts asynchronous work is followed by AppRun.await on a condition rather than a fixed
 * wait. The queueEmpty and queued helpers read the analytics temp table to tell delivered events
 * from ones kept for a later upload.
 */
package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixvozo.standin.BackendServer;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.backend.LoginTask;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.vpn.VpnController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

import de.blinkt.openvpn.OpenVPN;
import de.blinkt.openvpn.OpenVpnManagementThread;

/** Issue 4: the VPN from the home button against the stand-in server, consumption and the analytics queue. */
@RunWith(RobolectricTestRunner.class)
public class VpnBackendTest {
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server from AppRun.host is the backend the app talks to; several tests stop it to
        // make the backend unreachable and start it again in a finally.
        server = AppRun.host();
        app = RuntimeEnvironment.getApplication();
        // The consumption fetch that the app started is over, so it can't land later in the test.
        AppRun.await("start-up fetch over", VpnBackendTest::fetchOver);
        // Stopped before the Wi-Fi is faked so every test starts with no OpenVPN running; several
        // tests assert isRunning false later.
        OpenVpnManagementThread.stopOpenVPN();
        // A new phone (AppRun.HostedApp gives it its own Android id): Wi-Fi connected to a saved network.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is set in double quotes, as the platform reports it, and the WifiInfo below
        // gets the same quoted form so the connection matches this saved configuration.
        config.SSID = "\"Cafe\"";
        // The id from addNetwork is given to the WifiInfo, tying the connection to this saved
        // configuration.
        int id = wifi.addNetwork(config);
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("\"Cafe\"");
        Shadows.shadowOf(info).setNetworkId(id);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        // A Wi-Fi NetworkInfo that is available and CONNECTED both in its detailed and its coarse
        // state.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set both as the Wi-Fi entry and as the active network, so either lookup sees a connected
        // Wi-Fi.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        Shadows.shadowOf(cm).setActiveNetworkInfo(connected);
        // Lets WiFiApp take up the faked connection; readyHome checks that its wifiState is then
        // 3.
        WiFiApp.refreshWifiState();
    }

    /** The consumption fetch of the last WiFiApp.initServices has delivered its answer. */
    private static boolean fetchOver() {
        // AsyncTask sets FINISHED only after onPostExecute has run, so the fetched value has
        // already been handed to the app, not merely downloaded.
        return WiFiApp.trafficTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    private String deviceId() {
        // The Android id the app stored in backend-prefs; null while it has not been stored.
        return app.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("System_DeviceID", null);
    }

    private boolean queueEmpty() {
        WifiDatabase db = DbUtils.openLogStore(app);
        try {
            // Needs both no running upload thread and no rows left in the temp table, so a wait on
            // it ends only once the uploader has finished, not just when the rows are gone.
            return AnalyticsUploader.uploadThread == null && db.countAnalyticsTemp() == 0;
        } finally {
            // Closed in finally so a failing count does not leave the store open for the next
            // poll.
            db.close();
        }
    }

    private int queued() {
        WifiDatabase db = DbUtils.openLogStore(app);
        try {
            return db.countAnalyticsTemp();
        } finally {
            db.close();
        }
    }

    private String status(Activity home) {
        return ((android.widget.TextView) home.findViewById(R.id.status)).getText().toString();
    }

    /**
     * The home screen with the device registered and its consumption fetched, which the plan menu
     * it hosts does when it loads.
     */
    private AssistantActivity readyHome() {
        AssistantActivity home = AppRun.launch(AssistantActivity.class, new Intent());
        // 3 is the state the connected Cafe network from setUp must produce; the test fails here
        // at once if the fake Wi-Fi was not taken up.
        assertEquals(3, WiFiApp.wifiState);
        // The licence screen the home screen opens first, accepted (its result 1).
        ShadowActivity.IntentForResult licence = Shadows.shadowOf(home).getNextStartedActivityForResult();
        // Result code 1 is passed as acceptance; the await below then waits for registration and
        // for VpnLauncher to finish.
        Shadows.shadowOf(home).receiveResult(licence.intent, 1, null);
        // Registration and the fetch may finish in either order, so both conditions are polled
        // together.
        AppRun.await("registered, consumption fetched", () -> VpnLauncher.isFinished() && LoginTask.hasCredentials(app));
        // The server must know the same Android id the app stored, showing that registration went
        // to this server.
        assertTrue(server.devices().contains(deviceId()));
        return home;
    }

    /** Answers the VPN consent request the app started (65454) as the user does: accepting it or not. */
    private void answerConsent(AssistantActivity home, int result) {
        ShadowActivity shadow = Shadows.shadowOf(home);
        // The consent request is started asynchronously after the confirm button, so it is polled
        // for before being taken.
        AppRun.await("consent asked", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so the check still holds when the request was started
        // with extra bits above them, as fragment request codes are.
        assertEquals(65454, consent.requestCode & 0xffff);
        shadow.receiveResult(consent.intent, result, null);
    }

    @Test
    public void vpnGoesOnAndOffFromTheHomeButton() throws Exception {
        AssistantActivity home = readyHome();
        home.findViewById(R.id.vpn_button).performClick();
        // The button first opens a confirmation dialog; the VPN starts only from its confirm
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.vpn_confirm_button).performClick();
        answerConsent(home, Activity.RESULT_OK);
        // vpnState 2 is the on state; it and the running OpenVPN thread are awaited together since
        // either may change first.
        AppRun.await("VPN on", () -> WiFiApp.vpnState == 2 && OpenVpnManagementThread.isRunning());
        AppRun.await("secured state shown", () -> status(home).equals(home.getString(R.string.main_status2_wifi_connected_vpn_on)));
        // The provider device id the app saved must equal the one the server assigned to this
        // device's Android id.
        String providerId = app.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).getString("provider_device_id", null);
        assertEquals(server.providerDeviceId(deviceId()), providerId);
        // Events are checked only after the queue drains, so an upload still pending cannot be
        // missed.
        AppRun.await("uploads delivered", this::queueEmpty);
        assertTrue(server.events().contains("manual VPN on"));
        assertFalse(server.vpnNetworks(deviceId()).isEmpty());

        // A second click while the VPN is on turns it off; no dialog is confirmed this time.
        home.findViewById(R.id.vpn_button).performClick();
        // vpnState 0 is the off state.
        AppRun.await("VPN off", () -> WiFiApp.vpnState == 0 && !OpenVpnManagementThread.isRunning());
        AppRun.await("off state shown", () -> status(home).equals(home.getString(R.string.main_status2_wifi_connected_vpn_off)));
        AppRun.await("uploads delivered", this::queueEmpty);
        assertTrue(server.events().contains("manual VPN off"));
    }

    @Test
    public void consentDeclinedAfterTheWifiDroppedIsRecordedAndTheVpnStaysOff() {
        AssistantActivity home = readyHome();
        home.findViewById(R.id.vpn_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vpn_confirm_button).performClick();
        // The queue is drained first, so the count checked after the decline holds only what the
        // decline added.
        AppRun.await("uploads delivered", this::queueEmpty);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is switched to disconnected; the active network info set in setUp
        // is left as it was.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        answerConsent(home, Activity.RESULT_CANCELED);
        AppRun.await("upload attempt over", () -> AnalyticsUploader.uploadThread == null);
        // With the Wi-Fi down the upload attempt ends without delivering, so exactly one event,
        // the decline, stays queued.
        assertEquals(1, queued());
        assertFalse(OpenVpnManagementThread.isRunning());
    }

    @Test
    public void unreachableServerFailsTheVpnAndTheButtonReturnsToOff() throws Exception {
        AssistantActivity home = readyHome();
        // Stopped before the click so the VPN start cannot reach the backend; the finally starts
        // it again for later tests.
        server.stop();
        try {
            home.findViewById(R.id.vpn_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.vpn_confirm_button).performClick();
            answerConsent(home, Activity.RESULT_OK);
            // The toast marks the end of the failed attempt; the state assertions come after it so
            // they see the final state, not the attempt in progress.
            AppRun.await("failure shown", () -> "VPN connection failed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, WiFiApp.vpnState);
            assertFalse(OpenVpnManagementThread.isRunning());
            assertEquals(home.getString(R.string.main_status2_wifi_connected_vpn_off), status(home));
        } finally {
            server.start();
        }
    }

    @Test
    public void startSeedsConsumptionAndTrafficPastTheFreeLimitStopsTheVpn() throws Exception {
        // The cast holds because this class runs with the app's own WiFiApp application.
        WiFiApp wifiApp = (WiFiApp) app;
        WifiDatabase db = DbUtils.openLogStore(app);
        WifiConfiguration a = new WifiConfiguration();
        a.SSID = "\"Home\"";
        WifiConfiguration b = new WifiConfiguration();
        b.SSID = "\"Office\"";
        // Two stored rows of 1000 and 2000 bytes; after initServices the total is their sum, 3000.
        db.updateVpnUsage(new WifiNetworkKey(a), 1000, false, true);
        db.updateVpnUsage(new WifiNetworkKey(b), 2000, false, true);
        db.close();
        // Every stored row counts; an unregistered device fetches nothing.
        wifiApp.initServices();
        AppRun.await("fetch over", VpnBackendTest::fetchOver);
        assertEquals(3000, VpnLauncher.getTimestamp());

        // The service's VPN start (consent given earlier on this phone) registers the device.
        ShadowVpnService.setPrepareResult(null);
        new VpnController().connect();
        AppRun.await("VPN up", () -> OpenVpnManagementThread.isRunning() && LoginTask.hasCredentials(app));
        // VPN traffic adds to the total and is reported to the server.
        OpenVPN.updateByteCount(15L << 20, 15L << 20);
        assertEquals(3000 + (30L << 20), VpnLauncher.getTimestamp());
        // Polled until the server holds exactly the local total, which shows the report carries
        // the total and not only the increment.
        AppRun.await("traffic reported", () -> server.consumption(deviceId()) == VpnLauncher.getTimestamp());
        assertTrue(server.events().contains("traffic"));

        // The next start of a registered device takes the server's consumption.
        VpnLauncher.setTimestamp(0);
        wifiApp.initServices();
        AppRun.await("consumption fetched", VpnBackendTest::fetchOver);
        assertEquals(server.consumption(deviceId()), VpnLauncher.getTimestamp());

        // 250 MiB each way adds 500 MiB, past the free limit, which must stop the VPN, show the
        // limit toast and post the upgrade notification.
        OpenVPN.updateByteCount(250L << 20, 250L << 20);
        AppRun.await("limit toast", () -> app.getString(R.string.toast_limit_reached).equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is expected to be the upgrade one.
        assertEquals(app.getString(R.string.upgrade_notification_title), Shadows.shadowOf(nm).getAllNotifications().get(0)
                .extras.getString(android.app.Notification.EXTRA_TITLE));
        assertFalse(OpenVpnManagementThread.isRunning());
        AppRun.await("uploads delivered", this::queueEmpty);
        assertTrue(server.events().contains("limit VPN off"));
    }

    @Test
    public void analyticsQueueDeliversWhileConnectedAndKeepsEntriesWhileTheServerIsDown() throws Exception {
        // A LoginTask with a callback that does nothing registers the device without any screen.
        LoginTask login = new LoginTask(app, null);
        login.setCallback(status -> { });
        login.execute();
        AppRun.await("registered", () -> LoginTask.hasCredentials(app));
        // Events the server held before this test's uploads; the indices below count from here.
        int before = server.events().size();

        AnalyticsUploader.uploadEvent(app, "manual WIFI on", "false", "", 0);
        AppRun.await("delivered", this::queueEmpty);
        // The first new event must be this one, at index before.
        assertEquals("manual WIFI on", server.events().get(before));

        server.stop();
        try {
            AnalyticsUploader.uploadEvent(app, "manual WIFI off", "false", "", 0);
            // With the server down the attempt ends and the event stays in the temp table.
            AppRun.await("attempt over", () -> AnalyticsUploader.uploadThread == null);
            assertEquals(1, queued());
        } finally {
            server.start();
        }
        AnalyticsUploader.uploadEvent(app, "manual VPN on", "false", "Cafe", 0);
        AppRun.await("delivered", this::queueEmpty);
        // Once the server is back, the next upload sends the kept event too, so three events
        // arrive in all; the sublist check does not fix their order.
        assertEquals(before + 3, server.events().size());
        assertTrue(server.events().subList(before, before + 3).contains("manual WIFI off"));
    }

    @Test
    public void homeScreenStoresNewerNewsAndShowsTheBadge() throws Exception {
        // The news item is added before the home screen opens, so the screen's fetch finds it.
        server.addNews("Faster servers", "New servers in Europe.", "https://wifi-vpn.example/news/2");
        AssistantActivity home = AppRun.launch(AssistantActivity.class, new Intent());
        SharedPreferences news = app.getSharedPreferences("assistant_twitter.pref", Context.MODE_PRIVATE);
        ImageView hamburger = home.findViewById(R.id.hamburger);
        // The hamburger's drawable turns into the badge variant once newer news is stored; polled
        // since the fetch is asynchronous.
        AppRun.await("badge", () -> Shadows.shadowOf(hamburger.getDrawable()).getCreatedFromResId() == R.drawable.icn_ab_hamburger_badge);
        assertEquals("Faster servers", news.getString("twitter_headline", null));
    }
}
