/*
 * Checks under Robolectric how the toolkit layer routes messages to FeatureListener objects. Push
 * intents handled by TKGCMIntentService must reach the listener registered under the feature id
 * they name, and a registration id requested at app start must reach every router listener once. A
 * Continue click on the activation screen must reach feature 1000 through the ActivityEventLogger
 * service and send the screen's analytics events to AnalyticsReporter, and AppsFlyer must start
 * once across two launches. Services started by the app are drained from the Robolectric
 * application's queue and then run by hand, so each test drives the service code itself. Listeners
 * are added to the static MessageDispatcher state.
 */
package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.toolkit.FeatureListener;
import com.ixvozo.toolkit.MessageDispatcher;
import com.ixvozo.toolkit.analytics.AnalyticsReporter;
import com.ixvozo.toolkit.gcm.GcmFeatureRouter;
import com.ixvozo.toolkit.gcm.TKGCMIntentService;
import com.ixvozo.toolkit.license.License;
import com.ixvozo.toolkit.uid.UidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    /** A feature of the toolkit that keeps the commands it is given. */
    static class Feature implements FeatureListener {
        final int id;
        /**
         * Kept in arrival order; tests count the entries and read the routing key "__SAC2" from
         * them.
         */
        final List<Bundle> commands = new ArrayList<>();

        Feature(int id) {
            this.id = id;
        }

        public int getFeatureId() {
            return id;
        }

        public void onCommand(Bundle args) {
            commands.add(args);
        }

        public void onListReceived(List list) {
        }

        public void onLicenseAvailable(License license) {
            throw new AssertionError("no licence is valid");
        }

        public void onData(Bundle args) {
        }

        public void onLicenseUpdated(License license) {
        }

        public void onDestroy() {
        }

        public void onStart(boolean start) {
        }
    }

    /** The intents the app started services with since the last call, by service class name. */
    private static List<Intent> started(String service) {
        List<Intent> out = new ArrayList<>();
        Intent i;
        // getNextStartedService removes each intent it returns, so intents for other services are
        // thrown away too, and a later call sees only services started after this one.
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents with no explicit component are skipped instead of causing a
            // NullPointerException.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service)) {
                out.add(i);
            }
        }
        return out;
    }

    private static GcmFeatureRouter router() {
        // The router sits under feature id 24000 in the dispatcher's static map; the cast throws
        // if another listener holds that id.
        return (GcmFeatureRouter) MessageDispatcher.features.get(24000);
    }

    @Test
    public void pushMessageIsRoutedToTheFeatureItNames() {
        Feature news = new Feature(7);
        Feature other = new Feature(8);
        router().addListener(7, news);
        router().addListener(8, other);
        // A second listener for id 7 is added; the assertions below only require that news still
        // gets exactly one command while it is present.
        router().addListener(7, new Feature(7));

        // feature_id is a string extra, here "7"; the text extra must arrive unchanged in the
        // listener's bundle.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("feature_id", "7").putExtra("text", "hello");
        // handleIntent runs onHandleIntent on the test thread, so the command has been delivered
        // before the next line runs.
        Robolectric.buildIntentService(TKGCMIntentService.class, push).handleIntent();
        // A push naming no listener is dropped.
        Robolectric.buildIntentService(TKGCMIntentService.class, push.putExtra("feature_id", "9")).handleIntent();

        assertEquals(1, news.commands.size());
        assertEquals("hello", news.commands.get(0).getString("text"));
        // 24002 marks a push command, while the registration test below expects 24001.
        assertEquals(24002, news.commands.get(0).getInt("__SAC2"));
        assertTrue(other.commands.isEmpty());
    }

    @Test
    public void registrationAtStartReachesEveryListenerOnce() {
        Feature a = new Feature(7);
        Feature b = new Feature(8);
        router().addListener(7, a);
        router().addListener(8, b);

        // At app start the router asked the GCM stand-in for a registration id.
        List<Intent> registration = started(TKGCMIntentService.class.getName());
        // Exactly one registration request must have been started since app start.
        assertEquals(1, registration.size());
        Robolectric.buildIntentService(TKGCMIntentService.class, registration.get(0)).handleIntent();

        // The expected id is read from the same intent that was handled, so the check holds for
        // whatever value that intent carries.
        String id = registration.get(0).getStringExtra("registration_id");
        for (Feature f : new Feature[] {a, b}) {
            assertEquals(1, f.commands.size());
            assertEquals(id, f.commands.get(0).getString("registration_id"));
            assertEquals(24001, f.commands.get(0).getInt("__SAC2"));
        }
        // Once registered, a later start does not register again.
        router().onStart(true);
        // started() drains the queue, so an empty result means onStart(true) started no new
        // registration.
        assertTrue(started(TKGCMIntentService.class.getName()).isEmpty());
    }

    @Test
    public void activationReachesTheToolkitAndItsServiceIsConfigured() {
        // Makes sure the app is running before the queue is read; the toolkit service must appear
        // exactly once among the services started.
        AppRun.host();
        // The app's subclass of the toolkit service was started at app start and is configured.
        List<Intent> toolkit = started(ToolkitService.class.getName());
        assertEquals(1, toolkit.size());
        ToolkitService service = Robolectric.buildService(ToolkitService.class, toolkit.get(0)).create().get();
        assertEquals(1, service.extensions.size());

        // AsyncTasks now go to a paused executor that this test never runs, so only the service
        // start triggered by the click is checked.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Feature activation = new Feature(1000);
        MessageDispatcher.register(activation);
        // Cleared so that hits holds only the events from this launch and click.
        AnalyticsReporter.events.clear();
        Activity terms = AppRun.launch(ActivationScreenActivity.class, new Intent());
        terms.findViewById(R.id.btnContinue).performClick();

        List<Intent> command = started(ActivityEventLogger.class.getName());
        assertEquals(1, command.size());
        // startCommand(0, 1) passes flags 0 and start id 1; the command reaches the activation
        // listener before the assertions run, carrying 1002.
        Robolectric.buildService(ActivityEventLogger.class, command.get(0)).create().startCommand(0, 1);
        assertEquals(1, activation.commands.size());
        assertEquals(1002, activation.commands.get(0).getInt("__SAC2"));

        // The screen's analytics reached the reporter with category, action, label and value.
        List<String> hits = new ArrayList<>();
        for (AnalyticsReporter.Event e : AnalyticsReporter.events) {
            hits.add(e.category + "/" + e.action);
        }
        assertTrue(hits.toString(), hits.contains("SendCustomDimensions/WifiAssistant"));
        assertTrue(hits.toString(), hits.contains("null/Activation"));
        // If "GetStarted/Pressed_0" is missing, indexOf gives -1 and get throws, so the test fails
        // there.
        AnalyticsReporter.Event pressed = AnalyticsReporter.events.get(hits.indexOf("GetStarted/Pressed_0"));
        assertNotNull(pressed.label);
        assertNull(pressed.value);
    }

    @Test
    public void appsFlyerIsInitialisedOnceWithTheAdIdRead() {
        AppRun.host();
        // Background tasks run only when runAll is called, so the start count can be compared at
        // known points.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The static counter is compared with this baseline rather than with an absolute value.
        int starts = AppsFlyerLib.starts;

        Activity terms = AppRun.launch(ActivationScreenActivity.class, new Intent());
        terms.findViewById(R.id.btnContinue).performClick();
        background.runAll();
        // Runs the main-thread work that was posted after the background task finished.
        ShadowLooper.idleMainLooper();
        assertEquals(starts + 1, AppsFlyerLib.starts);
        // The user id is the UidProvider uid with hyphens turned into underscores, e.g. "ab-cd"
        // becomes "ab_cd".
        assertEquals(new UidProvider(terms).getUid().replace("-", "_"), AppsFlyerLib.appUserId);
        // The ad id that was read must be saved under key "id" in the "ad_id" preferences.
        assertNotNull(terms.getSharedPreferences("ad_id", 0).getString("id", null));

        // The next launch runs the task again, but AppsFlyer is not started again.
        AppRun.launch(ActivationScreenActivity.class, new Intent());
        background.runAll();
        ShadowLooper.idleMainLooper();
        // The task ran again but the count stays at baseline plus one.
        assertEquals(starts + 1, AppsFlyerLib.starts);
    }
}
