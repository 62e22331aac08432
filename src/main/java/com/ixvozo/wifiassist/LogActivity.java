/*
 * Hosts the log screen: it inflates the log layout, makes sure the toolkit service is running,
 * sets the action bar title and hands the back button to a listener bound to this activity.
 */
package com.ixvozo.wifiassist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.ixvozo.toolkit.TKService;

public class LogActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.log_activity);

		this.startService(new Intent(this, TKService.class));
		
		TextView title = (TextView) findViewById(R.id.actionBar_title);
		Button back = (Button) findViewById(R.id.actionBar_icon);

		back.setBackgroundResource(R.drawable.btn_back_log);

		title.setText(getResources().getString(R.string.log_main_title));

		back.setOnClickListener(new LogBackClickListener(this));

	}

}
