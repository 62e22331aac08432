/*
 * Drives the home screen's upgrade side panel from end to end under Robolectric, against an
 * in-process BackendServer and the billing service. It checks the button text, price, data left,
 * renewal days and hotspot count the panel shows for fresh, subscribed, cancelled, offline and
 * licence-less devices. Before each test a new ANDROID_ID is written so the backend sees a new
 * device, and after each test the static purchase list of BillingStandInService is cleared. The
 * panel is found as the view of the menu_frame fragment, and checks poll with AppRun.await until
 * the shown state matches. Backend and store contents are read through reflection to compare
 * purchase tokens.
 */
package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandInService;
import com.android.vending.billing.BuyStandInActivity;
import com.ixvozo.standin.BackendServer;
import com.ixvozo.toolkit.FeatureListener;
import com.ixvozo.toolkit.MessageDispatcher;
import com.ixvozo.toolkit.license.License;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.activities.NetworkPropertiesActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class UpgradePanelTest {
    /**
     * A counter plus nanoTime make each test's id distinct, e.g. "upgrade-panel-3-123456789".
     */
    private static int devices;
    private BackendServer server;
    private String deviceId;

    /** A fresh device at the backend: the server lives as long as the sandbox. */
    @Before
    public void freshDevice() {
        server = AppRun.server();
        deviceId = "upgrade-panel-" + (++devices) + "-" + System.nanoTime();
        // Written before any activity launches, so the app reads the new id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    private static View panel(Activity activity) {
        // The panel is the view of the fragment in menu_frame; callers get a NullPointerException
        // if that fragment is absent.
        Fragment menu = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        return menu.getView();
    }

    private static Button button(Activity activity) {
        // The button's text shows the state, e.g. "Secure me", "Cancel subscription" or
        // "Cancelled".
        return panel(activity).findViewById(R.id.upgrade_btn);
    }

    /** The store lives as long as the sandbox too: no purchase is left for the next test. */
    @After
    public void emptyStore() {
        ((Vector<?>) ReflectionHelpers.getStaticField(BillingStandInService.class, "purchases")).clear();
    }

    /** Opens the home screen's upgrade menu and waits until the panel shows the given button text. */
    private static AssistantActivity openPanel(String buttonText) {
        AssistantActivity home = AppRun.launch(AssistantActivity.class, new Intent());
        home.openMenu();
        awaitState(home, buttonText);
        return home;
    }

    private static void awaitState(Activity activity, String buttonText) {
        // Both conditions must hold; waiting on the text alone could pass while the content view
        // is still hidden.
        AppRun.await("panel shows " + buttonText, () -> panel(activity).findViewById(R.id.content).getVisibility() == View.VISIBLE
                && buttonText.equals(button(activity).getText().toString()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) panel(activity).findViewById(id)).getText().toString();
    }

    /** Runs the store's buy screen for the buy intent the panel started, and hands its result back. */
    private static void answerBuy(Activity host) {
        // The buy flow must have started an IntentSender with request code 1001.
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(host).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        // send() starts the buy activity, and follow returns the activity that was started.
        request.send();
        Activity buy = AppRun.follow(host);
        assertEquals(BuyStandInActivity.class, buy.getClass());
        // The buy screen's result code and intent are passed to the host's onActivityResult by
        // hand.
        Shadows.shadowOf(host).callOnActivityResult(request.requestCode, Shadows.shadowOf(buy).getResultCode(),
                Shadows.shadowOf(buy).getResultIntent());
    }

    @Test
    public void freshDeviceShowsNotSubscribedWithPriceDataLeftAndHotspots() {
        AppRun.host();
        AssistantActivity home = openPanel(RuntimeEnvironment.getApplication().getString(R.string.secure_me));
        AppRun.await("price", () -> text(home, R.id.upgrade_price_label).equals("Only US$1.99 per month"));
        assertEquals("500 MB of free VPN data left", text(home, R.id.amount_left));
        // The pattern accepts 1 to 31, so "7 days until your free data renews" matches while "0
        // days" or "32 days" do not.
        assertTrue(text(home, R.id.upgrade_expired_date).matches("([1-9]|[12][0-9]|3[01]) days until your free data renews"));
        // A fresh device has none of its five hotspots in use.
        assertEquals("0 of 5", text(home, R.id.hotSpot_number));
    }

    @Test
    public void ownedSubscriptionIsRegisteredShownSubscribedAndCancelled() {
        AppRun.host();
        // Granted before the panel opens, so the store already owns the subscription when the
        // panel is filled in; the panel then shows "Cancel subscription" and registers one
        // purchase with the backend.
        BillingStandInService.grantPurchase(RuntimeEnvironment.getApplication().getPackageName(), "premium_vpn_monthly");
        int purchases = server.purchaseCount();
        int cancellations = server.cancellationCount();
        AssistantActivity home = openPanel("Cancel subscription");
        assertEquals(purchases + 1, server.purchaseCount());
        // Store and backend must hold the same tokens in the same order.
        assertEquals(storeTokens(), backendTokens());
        AppRun.await("subscribed title", () -> text(home, R.id.subscribed_title).equals("You are subscribed for US$1.99 per month"));
        // Unlike the other checks, any day count is accepted here.
        assertTrue(text(home, R.id.upgrade_expired_date).matches("\\d+ days until your free data renews"));

        // Cancelling raises the backend's cancellation count by one and disables the button.
        button(home).performClick();
        awaitState(home, "Cancelled");
        assertEquals(cancellations + 1, server.cancellationCount());
        assertFalse(button(home).isEnabled());
        assertEquals("Your subscription has been cancelled", text(home, R.id.subscribed_title));
        // After cancelling, the price label turns into a countdown of 1 to 31 days.
        assertTrue(text(home, R.id.upgrade_price_label).matches("Premium ends in ([1-9]|[12][0-9]|3[01]) days"));
    }

    @Test
    public void unpaidBuyStaysNotSubscribed() {
        AppRun.host();
        int purchases = server.purchaseCount();
        AssistantActivity home = openPanel("Secure me");
        // No purchase was granted, so the buy screen returns without one and the panel must go
        // back to "Secure me" with no new backend purchase.
        button(home).performClick();
        answerBuy(home);
        ShadowLooper.idleMainLooper();
        awaitState(home, "Secure me");
        assertEquals(purchases, server.purchaseCount());
    }

    @Test
    public void purchaseGivenByTheStoreIsRegisteredAndShown() {
        AppRun.host();
        int purchases = server.purchaseCount();
        AssistantActivity home = openPanel("Secure me");
        // Granted after the panel is open but before the click, so the buy completes with this
        // SKU.
        BillingStandInService.grantPurchase(home.getPackageName(), home.getString(R.string.premium_subscription_sku));
        button(home).performClick();
        answerBuy(home);
        awaitState(home, "Cancel subscription");
        assertEquals(purchases + 1, server.purchaseCount());
        assertEquals(storeTokens(), backendTokens());
    }

    @Test
    public void cancelWithoutBillingLeavesTheSubscription() throws Exception {
        // Subscribed at the backend (an earlier install's purchase), and no store to bind.
        String base = server.baseUrl() + BackendServer.BACKEND_PATH;
        // Registers the device and then records a purchase with the token "earlier-" plus the
        // device id, directly over HTTP.
        post(base + "/register/" + deviceId, "");
        post(base + "/purchase/" + deviceId + "?subscriptionId=premium_vpn_monthly&token=earlier-" + deviceId, "");
        int cancellations = server.cancellationCount();
        AssistantActivity home = openPanel("Cancel subscription");
        button(home).performClick();
        // After idling, neither the backend count nor the button text has changed.
        ShadowLooper.idleMainLooper();
        assertEquals(cancellations, server.cancellationCount());
        assertEquals("Cancel subscription", button(home).getText().toString());
    }

    @Test
    public void offlineShowsSavedStateOrRetryWithToast() {
        AppRun.host();
        // Credentials of a device the backend does not know: its answers are not 0, the panel's offline path.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("backend-prefs", Context.MODE_PRIVATE).edit().putString("System_DeviceID", "unknown-" + deviceId)
                .putString("UserID", "1").putString("DeviceID", "2").putString("provider_device_id", "p")
                .putString("provider_device_password", "q").commit();
        AssistantActivity retry = openPanel("Secure me");
        // The fragment's private secureMeVisible flag is read through reflection and must be true
        // on the retry path.
        assertTrue(ReflectionHelpers.<Boolean>getField(retry.getSupportFragmentManager().findFragmentById(R.id.menu_frame), "secureMeVisible"));
        assertEquals("No connection to server! Try later ..", ShadowToast.getTextOfLatestToast());

        // Saved account state with upgraded and cancelled set and days 12, so the panel must show
        // "Cancelled", a disabled button and "12 days until your free data renews".
        app.getSharedPreferences("account.pref", Context.MODE_PRIVATE).edit().putBoolean("upgraded", true)
                .putBoolean("cancelled", true).putInt("days", 12).putString("consumed", "").commit();
        AssistantActivity saved = openPanel("Cancelled");
        assertFalse(button(saved).isEnabled());
        assertEquals("12 days until your free data renews", text(saved, R.id.upgrade_expired_date));
    }

    @Test
    public void securedHotspotOpensItsSettingsAndUpClosesThePanel() throws Exception {
        AppRun.host();
        // This value is posted as the WIFIConfiguration of a VPN use, and the item click must send
        // it back unchanged as the SSID extra.
        String key = "CafeNet------{0}{}{1}{}{}";
        post(server.baseUrl() + BackendServer.BACKEND_PATH + "/register/" + deviceId, "");
        post(server.baseUrl() + BackendServer.BACKEND_PATH + "/register_vpn_use/" + deviceId, "{\"WIFIConfiguration\":\"" + key + "\"}");
        AssistantActivity home = openPanel("Secure me");
        ListView list = panel(home).findViewById(R.id.available_vpns);
        // Waits for one listed hotspot and for the counter to read "1 of 5".
        AppRun.await("secured hotspot listed", () -> list.getCount() == 1 && "1 of 5".equals(text(home, R.id.hotSpot_number)));
        // Clicks position 0, using a view built by the adapter itself.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(NetworkPropertiesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(key, started.getStringExtra("SSID"));

        // The menu is still open after the item click; the panel's up button closes it.
        assertTrue(home.getSlidingMenu().isMenuShowing());
        panel(home).findViewById(R.id.up).performClick();
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void freeUserWithoutLicenceGetsTheLicenceMessage() {
        AppRun.host();
        List<Bundle> messages = new ArrayList<>();
        // A listener under id 5000; the first command it gets must carry 5001 and the licence
        // string in "__SAD".
        MessageDispatcher.register(new FeatureListener() {
            public int getFeatureId() {
                return 5000;
            }

            public void onCommand(Bundle args) {
                messages.add(args);
            }

            public void onListReceived(List list) {
            }

            public void onLicenseAvailable(License license) {
            }

            public void onData(Bundle args) {
            }

            public void onLicenseUpdated(License license) {
            }

            public void onDestroy() {
            }

            public void onStart(boolean start) {
            }
        });
        try {
            openPanel("Secure me");
            AppRun.await("licence message", () -> !messages.isEmpty());
            assertEquals(5001, messages.get(0).getInt("__SAC2"));
            assertEquals("LICENSE-KEY-PLACEHOLDER-1", messages.get(0).getString("__SAD"));
        } finally {
            // Removed from the static map even when an assertion fails, so the listener cannot
            // reach later tests.
            MessageDispatcher.features.remove(5000);
        }
    }

    /** The purchase tokens the store gave. */
    private static List<String> storeTokens() {
        List<String> tokens = new ArrayList<>();
        // Each store purchase is a JSONObject; optString gives "" if purchaseToken is missing.
        for (Object purchase : (Vector<?>) ReflectionHelpers.getStaticField(BillingStandInService.class, "purchases")) {
            tokens.add(((JSONObject) purchase).optString("purchaseToken"));
        }
        return tokens;
    }

    /** The purchase tokens the backend holds for this device. */
    private List<String> backendTokens() {
        List<String> tokens = new ArrayList<>();
        // The server's devices map is keyed by device id; each device holds a purchases list whose
        // items have a token field.
        Object device = ReflectionHelpers.<Map<String, Object>>getField(server, "devices").get(deviceId);
        for (Object purchase : ReflectionHelpers.<List<?>>getField(device, "purchases")) {
            tokens.add(ReflectionHelpers.getField(purchase, "token"));
        }
        return tokens;
    }

    private static void post(String url, String body) throws Exception {
        // Sends the body as UTF-8 with a POST; an empty body writes no bytes, and any response
        // code other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }
}
