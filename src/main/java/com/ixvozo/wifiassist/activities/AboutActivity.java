/*
 * About screen whose back button and underlined e-mail text are wired to click listeners, with an
 * analytics event sent each time it starts.
 */
package com.ixvozo.wifiassist.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

/**
 * About screen. It starts ActivityEventLogger and makes the email link look and act like a link.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		startService(new Intent(AboutActivity.this, ActivityEventLogger.class));

		final TextView actionBarText = (TextView) findViewById(R.id.actionBar_title);
		actionBarText.setText(getString(R.string.about_action_bar));
		Button actionBarButton = (Button) findViewById(R.id.actionBar_icon);
		actionBarButton.setBackgroundResource(R.drawable.ab_about);
		actionBarButton.setOnClickListener(new AboutBackListener(this));

		final TextView textViewEmailLink = (TextView) findViewById(R.id.text_email_link);
		// ORs in the underline flag so paint flags already set stay on.
		textViewEmailLink.setPaintFlags(textViewEmailLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textViewEmailLink.setOnClickListener(new EmailLinkClickListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Sent on every onStart, so returning to the screen counts again.
		AnalyticsTracker.trackEvent(this, "About");
	}

	// Opens a mail to the address the screen shows, as the e-mail link does.
	void onSupportTicketReceived() {
		String address = ((TextView) findViewById(R.id.text_email_link)).getText().toString();
		// Uri.fromParts encodes the address as the scheme-specific part, with no fragment.
		startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
	}
}
