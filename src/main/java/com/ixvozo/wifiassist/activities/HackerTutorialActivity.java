/*
 * Onboarding screen that plays a bundled raw video chosen by screen density. When the got-it
 * button is pressed, it logs the acceptance and opens AssistantActivity. onCreate wires the button
 * first and then sets up and starts the video.
 */
package com.ixvozo.wifiassist.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.VideoView;

import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.util.AnalyticsTracker;
import com.ixvozo.wifiassist.util.DisplayUtils;

public class HackerTutorialActivity extends Activity implements View.OnClickListener {

	VideoView videoView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGotit:
			// The acceptance is recorded first; the activity then opens the main screen and
			// finishes, so pressing back does not return to this tutorial.
			AnalyticsTracker.trackTimedEvent(this,"OnboardVPN","yes","0",null);
			Intent intent = new Intent(this, AssistantActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hacker_tutorial);
		AnalyticsTracker.trackEvent(this, "OnboardVPN");
		findViewById(R.id.btnGotit).setOnClickListener(this);

		videoView = (VideoView) findViewById(R.id.animation_hacker);
		String uriPath = "android.resource://" + getPackageName() + "/raw/";
		String videoPath;
		// Densities at or below medium (160 dpi) get the smaller clip. Every other density, high
		// included, reaches the larger one, so the two later branches pick the same file.
		if (DisplayUtils.getScreenDensity() <= DisplayMetrics.DENSITY_MEDIUM) {
			videoPath = uriPath + "taptap180";
		} else if (DisplayUtils.getScreenDensity() == DisplayMetrics.DENSITY_HIGH) {
			videoPath = uriPath + "taptap360";
		} else {
			videoPath = uriPath + "taptap360";
		}
		Uri uri = Uri.parse(videoPath);
		videoView.setVideoURI(uri);
		videoView.requestFocus();
		// Places the video surface above the window, so the layout does not hide the clip.
		videoView.setZOrderOnTop(true);
		// Behaviour once the clip is prepared is left to HackerTutorialPreparedListener, which
		// receives this activity.
		videoView.setOnPreparedListener(new HackerTutorialPreparedListener(this));
		videoView.start();

	}
}
