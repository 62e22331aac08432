package com.ixvozo.wifiassist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.ComponentName;

import com.android.vending.billing.BillingStandInService;
import com.ixvozo.standin.BackendServer;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.launch.VpnLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for tests and the start command: the stand-in server, screens started
 * the way the app starts them, and what a screen shows.
 */
public final class AppRun {
    private static BackendServer server;

    private AppRun() {
    }

    /**
     * The application as the host starts it (robolectric.properties names it): a new process, the
     * stand-in server up and the settings pointing at it, and the phone's Android id, before
     * WiFiApp.onCreate reads them.
     */
    public static class HostedApp extends WiFiApp {
        @Override
        public void onCreate() {
            // A new process: the app's static state as it is before anything ran (Robolectric keeps statics between tests).
            ReflectionHelpers.setStaticField(VpnLauncher.class, "finished", false);
            VpnLauncher.setRunning(false);
            VpnLauncher.setAutoStart(true);
            VpnLauncher.setTimestamp(0);
            WiFiApp.vpnState = 0;
            WiFiApp.lastReportedBytes = 0;
            DialogBuilder.dialogOpen.set(false);
            server();
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
            super.onCreate();
        }
    }

    /**
     * The rest of the host's part: the store's billing service bound as the phone binds it
     * (Robolectric records bindService without creating the service).
     */
    public static BackendServer host() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        BillingStandInService store = Robolectric.buildService(BillingStandInService.class, billing).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()), store.onBind(billing));
        return server();
    }

    /** One stand-in server per sandbox; the app reads its URLs once (ServerListLoader.configure in WiFiApp.onCreate). */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer().start().pointAppAt();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the app's threads and tasks have
     * brought about what is awaited; fails after 30 s, long enough for a loaded machine.
     */
    public static void await(String what, BooleanSupplier done) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.getAsBoolean()) {
            assertTrue(what, System.nanoTime() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the activity that the given one started last, as the phone would. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The classes of the services started since the last call, oldest first. */
    public static List<String> startedServices(android.content.Context context) {
        List<String> out = new ArrayList<>();
        for (Intent i = Shadows.shadowOf((android.content.ContextWrapper) context).getNextStartedService(); i != null;
                i = Shadows.shadowOf((android.content.ContextWrapper) context).getNextStartedService()) {
            out.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        java.util.Collections.reverse(out);
        return out;
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    public static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
