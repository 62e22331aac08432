/*
 * Draws a pie chart from two usage totals that the network store reports for the current period:
 * the total queried with 1 divided by the total queried with 0. Each total is first divided by
 * 1000 with integer truncation. The same ratio is also sent to analytics as a truncated
 * percentage.
 */
package com.ixvozo.wifiassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixvozo.toolkit.TKService;
import com.ixvozo.wifiassist.charting.PieChart;
import com.ixvozo.wifiassist.data.NetworkStore;
import com.ixvozo.wifiassist.data.NetworkStoreFactory;
import com.ixvozo.wifiassist.util.Analytics;

public class PowerSavingsActivity extends Activity {

	private NetworkStore usageDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.power_savings);
		
		startService(new Intent(this, TKService.class));

		TextView mTitle = (TextView) findViewById(R.id.actionBar_title);
		mTitle.setText(getString(R.string.power_savings));

		Button backButton = (Button) findViewById(R.id.actionBar_icon);
		backButton.setBackgroundResource(R.drawable.ab_back);

		// The resulting width is WRAP_CONTENT: the 10 is written into the existing params, which
		// are copied into new TableLayout params, and the copy's width is then overwritten.
		backButton.getLayoutParams().width = 10;
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				backButton.getLayoutParams());
		params.width = LayoutParams.WRAP_CONTENT;
		backButton.setLayoutParams(params);
		backButton.setOnClickListener(new PowerSavingsBackClickListener(this));

		PieChart pieChart = (PieChart) findViewById(R.id.Pie);
		usageDatabase = NetworkStoreFactory.getNetworkStore(this);
		// Integer division, e.g. 2500 becomes 2, and any total below 1000 becomes 0.
		long allPowerUsage = usageDatabase.getUsage(0,
				NetworkStore.getPeriodStart()) / 1000;

		// avoid dividing by zero
		allPowerUsage = allPowerUsage == 0 ? allPowerUsage + 1 : allPowerUsage;
		long powerSavingsUsage = usageDatabase.getUsage(1,
				NetworkStore.getPeriodStart()) / 1000;
		// With totals 5 and 2 the ratio is 0.4; when the first total was 0 it has been raised to
		// 1, so the ratio equals the second total.
		float ratio = ((float) powerSavingsUsage) / ((float) allPowerUsage);
		// Analytics below receives (int)(ratio * 100), so 0.4 is sent as "40" and 0.399 as "39".
		pieChart.setRatio(ratio);
		// register analytics.
		Analytics.trackEvent(this, "PowerSavings", 
				"Savings", String.valueOf((int) (ratio * 100)), null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

}
