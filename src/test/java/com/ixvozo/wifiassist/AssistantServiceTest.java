/*
 * Tests AssistantService by building, creating and starting it through Robolectric's service
 * controller, as the phone would. The tests then drive it with alarm firings, system broadcasts
 * and shadowed Wi-Fi, connectivity and telephony state. They check its effects in the log store,
 * the notification title, the scheduled alarms and whether Wi-Fi is enabled. setUp grants the
 * permissions, marks the license as agreed, fixes one GSM cell and resets the static screenOff
 * flag. Every controller made by create is remembered so tearDown can destroy it. A test must call
 * create before tick, because tick asserts that the service has already scheduled its timer alarm.
 */
package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListView;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.activities.LogActivity;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The background service's jobs, with the service created the way the phone creates it. */
@RunWith(RobolectricTestRunner.class)
public class AssistantServiceTest {
    private Application app;
    /**
     * Each controller built by create, kept so tearDown destroys every service a test started,
     * whichever way the test ended.
     */
    private final List<ServiceController<AssistantService>> running = new ArrayList<>();

    @Before
    public void setUp() {
        AppRun.host();
        app = RuntimeEnvironment.getApplication();
        // Granted before any test creates the service or launches a screen, so each of them sees
        // these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // commit writes synchronously, so the agreed flag is stored before the first screen or
        // service reads this preference file.
        app.getSharedPreferences("licesing.pref", 0).edit().putBoolean("key_is_agreed_on_license", true).commit();
        // One fixed cell (LAC 1234, CID 5678) for every tick. A cell learned while connected is
        // therefore the same cell seen later while away, which is what lets the near-the-network
        // case switch Wi-Fi back on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell(1234, 5678));
        // screenOff is static and so survives from one test to the next in the same process; each
        // test starts with the screen on.
        AssistantService.screenOff = false;
    }

    @After
    public void tearDown() {
        for (ServiceController<AssistantService> c : running) {
            c.destroy();
        }
    }

    /** The host's part: creates and starts the service that the given intent names. */
    private AssistantService create(Intent started) {
        // startCommand(0, 1) delivers the start intent with flags 0 and start id 1. Idling the
        // main looper then runs whatever the service posted while creating and starting.
        ServiceController<AssistantService> c = Robolectric.buildService(AssistantService.class, started).create().startCommand(0, 1);
        running.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow ActivityManager lists only the services it is given, so the service is
        // registered as running for any code that looks it up there.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, AssistantService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        return c.get();
    }

    /** The last recorded start that reaches AssistantService, by class or by action. */
    private Intent startedService() {
        Intent found = null;
        // Drains the whole queue of recorded service starts and keeps the last one that resolves
        // to AssistantService. Because the queue is consumed, a second call sees only starts made
        // after the first call, which is how each assertNotNull below tests a new start.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            // resolveService matches explicit component intents and action-only intents alike
            // against the declared services, so both kinds of start are found.
            android.content.pm.ResolveInfo r = app.getPackageManager().resolveService(i, 0);
            if (r != null && AssistantService.class.getName().equals(r.serviceInfo.name)) {
                found = i;
            }
        }
        return found;
    }

    private static GsmCellLocation cell(int lac, int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        return location;
    }

    private WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    private WifiConfiguration saveNetwork(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // Android keeps SSIDs of saved configurations in double quotes; the open network uses key
        // management NONE.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifi().addNetwork(config);
        // Returns the first saved configuration, which is the one just added while no other
        // network is saved; each test here saves at most one.
        return wifi().getConfiguredNetworks().get(0);
    }

    /**
     * Writes WifiInfo and both NetworkInfo entries from the same argument, so code reading either
     * source sees one state. null gives a blank WifiInfo and a DISCONNECTED network.
     */
    private void setConnected(WifiConfiguration config) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (config != null) {
            // WifiInfo carries the SSID without the quotes that the saved configuration has.
            shadowOf(info).setSSID(config.SSID.replace("\"", ""));
            shadowOf(info).setBSSID("00:11:22:33:44:55");
            shadowOf(info).setNetworkId(config.networkId);
        }
        shadowOf(wifi()).setConnectionInfo(info);
        NetworkInfo network = networkInfo(config != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The timer (a broadcast) or the keep-alive alarm (a service start). */
    private ShadowAlarmManager.ScheduledAlarm alarm(boolean timer) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).isBroadcastIntent() == timer) {
                return a;
            }
        }
        return null;
    }

    /** One timer tick: the broadcast the timer alarm sends. */
    private void tick() {
        // Fails at once if the timer is missing; after firing, idling the looper lets the receiver
        // run and reschedule before the next assertion.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(true);
        assertNotNull(alarm);
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    private static NetworkInfo networkInfo(NetworkInfo.State state) {
        // Only CONNECTED maps to the CONNECTED detailed state; every other state is reported as
        // DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private Intent networkState(NetworkInfo.State state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo(state));
    }

    private String notificationTitle() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationHelper.notificationId);
        // Null once the notification with that id is cancelled, which lets a test assert that the
        // service removed it.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private List<String> log() {
        List<String> out = new ArrayList<>();
        WifiDatabase db = DbUtils.openLogStore(app);
        Cursor c = db.queryLog();
        while (c.moveToNext()) {
            // Each row becomes "column 5:column 4" of the log cursor, e.g. "0:Service Running";
            // the assertions match whole strings in this form.
            out.add(c.getInt(5) + ":" + c.getString(4));
        }
        c.close();
        db.close();
        return out;
    }

    @Test
    public void startsFromTheTermsScreenAndAtBootThenShowsItsNotificationAndArmsItsTimers() {
        AppRun.launch(ActivationScreenActivity.class, new Intent());
        // Launching the activation screen records a start of the service; the service is then
        // created from that very intent.
        Intent started = startedService();
        assertNotNull(started);
        create(started);
        assertTrue(log().contains("0:Service Running"));
        assertNotNull(notificationTitle());
        tick();
        // After one tick the timer is set again 30000 ms (30 s) past the current elapsed-realtime
        // clock.
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm(true).triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm keepAlive = alarm(false);
        // The keep-alive alarm repeats every 180000 ms, i.e. three minutes, and firing it records
        // a fresh service start.
        assertEquals(180000L, keepAlive.interval);
        alarms().fireAlarm(keepAlive);
        assertNotNull(startedService());

        // At boot, with autostart on (the terms screen set it), BootUpReceiver's start reaches the service.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(startedService());
        // With autostart off, the same boot broadcast records no start; the earlier drain makes
        // null prove that no start happened here.
        BootUpReceiver.setAutostart(app, false);
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(startedService());
    }

    @Test
    public void ticksLearnTheCellThenSwitchWifiOffAwayAndOnNearTheNetwork() {
        WifiConfiguration home = saveNetwork("Home");
        wifi().setWifiEnabled(true);
        AssistantService service = create(new Intent(app, AssistantService.class));
        List<String> broadcasts = new ArrayList<>();
        // Collects the actions of local broadcasts for registeredKey; exactly one is expected
        // after the cell is learned.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(CellTowerConstants.registeredKey));

        setConnected(home);
        tick();
        WifiDatabase db = DbUtils.openLogStore(app);
        Cursor cells = db.queryCells(new WifiNetworkKey(home), null);
        assertEquals(1, cells.getCount());
        cells.close();
        assertTrue(log().contains("3:Registered new cell"));
        db.close();
        assertEquals(Collections.singletonList(CellTowerConstants.registeredKey), broadcasts);

        // Unconnected for three ticks away from the network: switched off.
        setConnected(null);
        tick();
        tick();
        // Two unconnected ticks are not enough; the third one switches Wi-Fi off.
        assertTrue(wifi().isWifiEnabled());
        tick();
        assertFalse(wifi().isWifiEnabled());
        String away = app.getString(R.string.service_away) + " Home";
        assertTrue(log().contains("2:" + away));
        assertEquals(String.format(app.getString(R.string.notification_title_away), away), notificationTitle());

        // Off near the learned cell: switched on.
        tick();
        assertTrue(wifi().isWifiEnabled());
        assertTrue(log().contains("1:Near WiFi networks : Home"));
        assertEquals(String.format(app.getString(R.string.notification_title_near), "Home"), notificationTitle());
        assertTrue(service.started);
    }

    @Test
    public void wifiTurnedOffByHandCountsAsSavedPowerOnlyFromThen() {
        WifiConfiguration home = saveNetwork("Home");
        wifi().setWifiEnabled(true);
        setConnected(home);
        AssistantService service = create(new Intent(app, AssistantService.class));
        // createdTime is private, so it is read by reflection. The clock is then awaited past it
        // so that a start_ts taken later can be strictly greater.
        long started = ReflectionHelpers.getField(service, "createdTime");
        AppRun.await("clock past the start", () -> DbUtils.currentTimeMillis() > started);
        tick();

        // The user turns Wi-Fi off: the off period (type 1) starts after the pass that found it on.
        wifi().setWifiEnabled(false);
        setConnected(null);
        tick();
        SQLiteDatabase db = app.openOrCreateDatabase("wifi_assists", 0, null);
        // Reads the stats table of the "wifi_assists" database directly. A type 1 row whose start
        // is after createdTime shows the off period was counted from the pass that found Wi-Fi
        // off, not from the service start.
        Cursor off = db.rawQuery("select start_ts from stats where type = 1", null);
        assertTrue(off.moveToFirst());
        assertTrue(off.getLong(0) > started);
        off.close();
        db.close();
    }

    @Test
    public void whilePausedTicksAwayFromTheNetworkClaimNoSwitchOff() {
        WifiConfiguration home = saveNetwork("Home");
        wifi().setWifiEnabled(true);
        create(new Intent(app, AssistantService.class));
        setConnected(home);
        tick();

        // The user's Disconnect on the hotspot pauses the assistant; Wi-Fi stays on, unconnected.
        AssistantService.pause(app);
        setConnected(null);
        // Four ticks, one more than the three that switch Wi-Fi off when not paused.
        for (int i = 0; i < 4; i++) {
            tick();
        }
        assertTrue(wifi().isWifiEnabled());
        assertFalse(log().contains("2:" + app.getString(R.string.service_away) + " Home"));
        assertEquals("WiFi Automation paused", notificationTitle());
    }

    /** A phone whose Wi-Fi service gives no list of saved networks, as it may while it starts up. */
    @Implements(WifiManager.class)
    public static class ShadowNoSavedNetworkList extends ShadowWifiManager {
        @Implementation
        protected List<WifiConfiguration> getConfiguredNetworks() {
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowNoSavedNetworkList.class)
    public void aConnectedTickWithoutTheSavedNetworkListStillSavesTheState() {
        // The network is never added to WifiManager, so its configuration exists only in the
        // connection info.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi().setWifiEnabled(true);
        setConnected(home);
        create(new Intent(app, AssistantService.class));
        tick();
        // The whole log is the failure message; no line may contain "exception".
        assertTrue(log().toString(), log().stream().noneMatch(line -> line.contains("exception")));
        assertTrue(AssistantService.loadState(app).enabled);
    }

    @Test
    public void userWifiOffPausesAndConnectingAgainResumes() throws InterruptedException {
        WifiConfiguration home = saveNetwork("Home");
        wifi().setWifiEnabled(true);
        create(new Intent(app, AssistantService.class));
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));

        wifi().setWifiEnabled(false);
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertTrue(AssistantService.isPaused());
        assertTrue(app.getSharedPreferences(AssistantService.prefFileName, 0).getBoolean(AssistantService.pausedKey, false));
        assertEquals("WiFi Automation paused", notificationTitle());

        wifi().setWifiEnabled(true);
        setConnected(home);
        broadcast(networkState(NetworkInfo.State.CONNECTED));
        // Awaited because the resume is not observed at once after the broadcast; the paused flag
        // stored in preferences must be cleared as well.
        AppRun.await("unpaused", () -> !AssistantService.isPaused());
        assertFalse(app.getSharedPreferences(AssistantService.prefFileName, 0).getBoolean(AssistantService.pausedKey, true));
        assertEquals(String.format(app.getString(R.string.notification_title_connected), "Home"), notificationTitle());
    }

    @Test
    public void screenOffKeepsWifiOffFromPausingAndAirplaneModeChangesNothing() {
        wifi().setWifiEnabled(true);
        create(new Intent(app, AssistantService.class));
        broadcast(wifiState(WifiManager.WIFI_STATE_ENABLED));

        // With the screen off, Wi-Fi going off is not read as the user's doing, so nothing is
        // paused; an airplane-mode broadcast in between changes neither result.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(AssistantService.screenOff);
        broadcast(new Intent("android.intent.action.AIRPLANE_MODE").putExtra("state", true));
        wifi().setWifiEnabled(false);
        broadcast(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertFalse(AssistantService.isPaused());
        assertEquals(app.getString(R.string.notification_title_wifi_off), notificationTitle());

        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(AssistantService.screenOff);
    }

    @Test
    public void connectingStartsTheVpnOrShowsTheLimitAndDisconnectingStopsIt() throws InterruptedException {
        WifiConfiguration cafe = saveNetwork("Cafe");
        wifi().setWifiEnabled(true);
        AssistantService service = create(new Intent(app, AssistantService.class));
        WifiDatabase db = DbUtils.openLogStore(app);
        db.getWifi20Settings(new WifiNetworkKey(cafe));
        // Both settings of Cafe are stored as true before connecting, so the connection takes the
        // VPN path.
        db.updateWifi20Settings(new WifiNetworkKey(cafe), true, true);
        db.close();

        // The VPN start logs in on the backend, then asks for the user's VPN consent on the home screen.
        setConnected(cafe);
        broadcast(networkState(NetworkInfo.State.CONNECTED));
        AppRun.await("consent asked", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistantActivity.class.getName(), consent.getComponent().getClassName());
        assertTrue(consent.getBooleanExtra("VPNActivate", false));
        // connectTask set and, after disconnecting, cleared together with userStopped marked.
        assertNotNull(service.vpnManager.connectTask);

        setConnected(null);
        broadcast(networkState(NetworkInfo.State.DISCONNECTED));
        assertTrue(service.vpnManager.userStopped);
        assertNull(service.vpnManager.connectTask);

        // Over the free limit: the toast and notification instead of the VPN.
        long used = VpnLauncher.getTimestamp();
        // 501 MiB is 525,336,576 bytes, just over the 524,288,000 bytes (500 MiB) that
        // HomeScreenTest treats as the free limit.
        VpnLauncher.setTimestamp(501L * 1024 * 1024);
        try {
            setConnected(cafe);
            broadcast(networkState(NetworkInfo.State.CONNECTED));
            AppRun.await("limit toast", () -> app.getString(R.string.toast_limit_reached).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(service.vpnManager.connectTask);
            assertFalse(de.blinkt.openvpn.OpenVpnManagementThread.isRunning());
        } finally {
            // The value is set through a static method, so it is restored in finally even when an
            // assertion fails.
            VpnLauncher.setTimestamp(used);
        }
    }

    @Test
    public void aNewConnectionCancelsTheTaskStillWaitingForItsNetwork() throws InterruptedException {
        wifi().setWifiEnabled(true);
        AssistantService service = create(new Intent(app, AssistantService.class));
        // No connected WifiInfo is set yet, so the task started by this broadcast stays waiting
        // for its network.
        broadcast(networkState(NetworkInfo.State.CONNECTED));
        ConnectionTask waiting = service.connectionTask;

        // The second CONNECTED broadcast cancels the waiting task; it finishes cancelled.
        broadcast(networkState(NetworkInfo.State.CONNECTED));
        AppRun.await("wait task over", () -> waiting.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(waiting.isCancelled());

        // Once a real connection exists, the newest task finishes without being cancelled.
        setConnected(saveNetwork("Home"));
        AppRun.await("listener over", () -> service.connectionTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(service.connectionTask.isCancelled());
    }

    @Test
    public void drawerToggleShutsTheServiceDownThroughItsBinder() {
        Intent intent = new Intent(app, AssistantService.class);
        AssistantService service = create(intent);
        // Makes bindService hand the activity this service's binder, so the drawer toggle reaches
        // this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AssistantService.class), service.onBind(intent));
        AssistantActivity home = AppRun.launch(AssistantActivity.class, new Intent());
        android.widget.ToggleButton toggle = home.findViewById(R.id.assistant_button);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log().contains("0:Service Deactivated"));
        assertNull(notificationTitle());
        // Shutting down cancels every alarm, removes the notification, clears started and stops
        // the service through stopSelf.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(service.started);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void logScreenShowsWhatTheServiceLogged() {
        WifiConfiguration home = saveNetwork("Home");
        wifi().setWifiEnabled(true);
        setConnected(home);
        create(new Intent(app, AssistantService.class));
        tick();

        ActivityController<LogActivity> log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = log.get().findViewById(android.R.id.list);
        // Measuring and laying out 480 by 4000 makes the ListView create its child rows, which
        // AppRun.texts reads.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.contains("Service Running"));
        assertTrue(texts.toString(), texts.contains("Registered new Cell ID"));

        // Leaving the screen closes the rows' cursor.
        Cursor rows = ((CursorAdapter) list.getAdapter()).getCursor();
        log.pause().stop().destroy();
        assertTrue(rows.isClosed());
    }
}
