/*
 * Screen that shows the event log layout under a custom action bar. onCreate sets the layout,
 * starts ActivityEventLogger as a service and wires the bar. Taps on the bar's title, up or home
 * views all act as back.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.wifiassist.R;

public class LogActivity extends FragmentActivity implements View.OnClickListener {

	private void setupActionBar() {

		TextView title = (TextView) findViewById(R.id.action_bar_label);
		title.setText(getString(R.string.log_main_title));

		ImageView actionBarHomeIcon = (ImageView) findViewById(R.id.home);
		actionBarHomeIcon.setVisibility(View.GONE);

		// The home icon is hidden but still gets the listener, so in practice only the title and
		// the up button receive taps.
		actionBarHomeIcon.setOnClickListener(this);
		ImageButton actionBarHomeUpIcon = (ImageButton) findViewById(R.id.up);
		actionBarHomeUpIcon.setOnClickListener(this);
		title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes through the same path as the system back button, so all back handling stays in
		// one place.
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_activity);
		startService(new Intent(this, ActivityEventLogger.class));
		setupActionBar();
	}
}
