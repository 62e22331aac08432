package com.ixvozo.wifiassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.activities.HackerTutorialActivity;
import com.ixvozo.wifiassist.activities.TrackerTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsThroughTheTutorialsToTheHomeScreen() {
        AppRun.host();
        Activity terms = AppRun.launch(ActivationScreenActivity.class, new Intent());
        assertTrue(AppRun.texts(terms.getWindow().getDecorView()).contains(terms.getString(R.string.activation_terms)));

        terms.findViewById(R.id.btnContinue).performClick();
        Activity tracker = AppRun.follow(terms);
        assertEquals(TrackerTutorialActivity.class, tracker.getClass());
        // Leaving the tracker tutorial starts AssistantService. startedServices drains the
        // recorded starts, so they are checked only once, here.
        tracker.findViewById(R.id.btnAutomation).performClick();
        assertTrue(AppRun.startedServices(tracker).contains(AssistantService.class.getName()));
        Activity hacker = AppRun.follow(tracker);
        assertEquals(HackerTutorialActivity.class, hacker.getClass());
        hacker.findViewById(R.id.btnGotit).performClick();
        Activity home = AppRun.follow(hacker);
        assertEquals(AssistantActivity.class, home.getClass());

        // Once the tutorials are done, a second launch of the activation screen finishes at once
        // and goes straight to AssistantActivity.
        Activity again = AppRun.launch(ActivationScreenActivity.class, new Intent());
        assertTrue(again.isFinishing());
        assertEquals(AssistantActivity.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeScreenShowsItsButtonAndNetworkList() {
        AppRun.host();
        AssistantActivity home = AppRun.launch(AssistantActivity.class, new Intent());
        assertNotNull(home.findViewById(R.id.assistant_button));
        // Only that the list view exists is checked, not its rows.
        ListView list = home.findViewById(android.R.id.list);
        assertNotNull(list);
    }
}
