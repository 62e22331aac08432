/*
 * Shows the share of recorded usage spent on Wi-Fi as a pie chart. onCreate reads two usage totals
 * since WifiDatabase's cutoff time, divides one by the other, passes the ratio to PieChart and
 * logs it as a whole percentage. The database stays open until onDestroy, and taps on the action
 * bar act as back.
 */
package com.ixvozo.wifiassist.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.charting.PieChart;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

public class PowerSavingsActivity extends Activity implements View.OnClickListener {

	/** Usage database */
	private WifiDatabase settingsStore;

	private void setupActionBar() {

		TextView title = (TextView) findViewById(R.id.action_bar_label);
		title.setText(getString(R.string.power_savings));

		ImageView actionBarHomeIcon = (ImageView) findViewById(R.id.home);
		actionBarHomeIcon.setVisibility(View.GONE);

		// The home icon is hidden, so only the title and the up button receive taps in practice.
		actionBarHomeIcon.setOnClickListener(this);
		ImageButton actionBarHomeUpIcon = (ImageButton) findViewById(R.id.up);
		actionBarHomeUpIcon.setOnClickListener(this);
		title.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.power_savings);

		startService(new Intent(this, ActivityEventLogger.class));

		setupActionBar();

		PieChart powerChart = (PieChart) findViewById(R.id.Pie);

		settingsStore = DbUtils.openLogStore(this);

		// Usage is requested with category 1 here and category 0 below. Both totals are divided by
		// 1000 using integer division, so any remainder is dropped.
		long wifi_usage = settingsStore.getUsageSince(1, WifiDatabase.getCutoffTime());
		wifi_usage = wifi_usage / 1000;

		long total_usage = settingsStore.getUsageSince(0, WifiDatabase.getCutoffTime());
		total_usage = total_usage / 1000;

		// Replacing zero with 1 avoids a NaN or infinite ratio; with both totals at 0 the ratio is
		// 0.
		if (total_usage == 0)
			total_usage = 1;

		// For example, 1800 over 3600 after scaling gives 0.5.
		float ratio = (float) wifi_usage / (float) total_usage;
		powerChart.setRatio(ratio);

		// The int cast truncates, so a ratio of 0.499 is logged as 49.
		AnalyticsTracker.trackTimedEvent(this,"PowerSavings","Savings",String.valueOf((int)(ratio*100)),null);

	}

	@Override
	protected void onDestroy() {

		settingsStore.close();

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
