/*
 * Onboarding screen that plays a density-matched tutorial clip and asks whether to enable
 * automatic start. Either button records the answer with BootUpReceiver.setAutostart, then opens
 * HackerTutorialActivity and finishes. Only the automation choice also starts AssistantService
 * immediately.
 */
package com.ixvozo.wifiassist.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.VideoView;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.BootUpReceiver;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.util.DisplayUtils;

public class TrackerTutorialActivity extends Activity implements View.OnClickListener {

	VideoView videoView;

	@Override
	public void onClick(View v) {
		int switchID = v.getId();
		switch (switchID) {
		case R.id.btnAutomation:
			AnalyticsTracker.trackTimedEvent(this,"OnboardWifi","Start","yes",null);
			// The autostart choice is saved before the service is started.
			BootUpReceiver.setAutostart(getApplicationContext(), true);
			startService(
					new Intent(WiFiApp.getAppContext(), AssistantService.class));
			Intent intent = new Intent(this, HackerTutorialActivity.class);
			startActivity(intent);
			// Finishing here means back from the next tutorial does not return to this screen.
			finish();
			break;

		case R.id.btnLater:
			AnalyticsTracker.trackTimedEvent(this,"OnboardWifi","Start","Later",null);
			// Choosing later stores false but still moves on to the next tutorial, without
			// starting the service.
			BootUpReceiver.setAutostart(getApplicationContext(), false);
			Intent intentLater = new Intent(this, HackerTutorialActivity.class);
			startActivity(intentLater);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracker_tutorial);
		AnalyticsTracker.trackEvent(this, "OnboardWifi");
		findViewById(R.id.btnAutomation).setOnClickListener(this);
		findViewById(R.id.btnLater).setOnClickListener(this);

		videoView = (VideoView) findViewById(R.id.animation_tracker);
		String uriPath = "android.resource://" + getPackageName() + "/raw/";
		String videoPath;

		// Medium density and below get the smaller clip. Everything above, extra-high included,
		// gets the larger one, so the last two branches are identical.
		if (DisplayUtils.getScreenDensity() <= DisplayMetrics.DENSITY_MEDIUM) {
			videoPath = uriPath + "walk180";
		} else if (DisplayUtils.getScreenDensity() < DisplayMetrics.DENSITY_XHIGH) {
			videoPath = uriPath + "walk360";
		} else {
			videoPath = uriPath + "walk360";
		}
		Uri uri = Uri.parse(videoPath);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		// Places the video surface above the window, so the layout does not hide the clip.
		videoView.setZOrderOnTop(true);
		// Behaviour once the clip is prepared is left to TrackerTutorialPreparedListener, which
		// receives this activity.
		videoView.setOnPreparedListener(new TrackerTutorialPreparedListener(this));
		videoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
