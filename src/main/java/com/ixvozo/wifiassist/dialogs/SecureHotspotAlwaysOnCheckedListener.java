/*
 * Each time the option toggles, logs a timed SecureHotspot AlwaysOn analytics event labelled
 * Checked or Unchecked; it changes no preference or other state itself.
 */
package com.ixvozo.wifiassist.dialogs;

import android.widget.CompoundButton;

import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

final class SecureHotspotAlwaysOnCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Used only as the context for the analytics calls.
     */
    final AssistantActivity activity;

    SecureHotspotAlwaysOnCheckedListener(AssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AnalyticsTracker.trackTimedEvent(activity, "SecureHotspot", "AlwaysOn", "Checked", null);

        } else {
            AnalyticsTracker.trackTimedEvent(activity, "SecureHotspot", "AlwaysOn", "Unchecked", null);

        }

    }
}
