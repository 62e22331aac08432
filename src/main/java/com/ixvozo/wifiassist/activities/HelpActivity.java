/*
 * Walks the user through a three-page help pager with a single continue button and shows tappable
 * terms and privacy links. Each press advances the pager until the third page (index 2). There the
 * screen logs phone type and operator, reports result 1, starts the assistant service and
 * finishes. Pressing back reports result 2 instead. Results coming back from a child activity use
 * the same two codes: 1 stores license agreement in preferences and 2 closes this screen.
 */
package com.ixvozo.wifiassist.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

public class HelpActivity extends FragmentActivity implements View.OnClickListener {

	Button continueButton;

	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	ImageView pageImage1;
	ImageView pageImage2;
	ImageView pageImage3;

	/**
	 * Maps a TelephonyManager phone type to a short label. Any value not listed keeps the default
	 * "none".
	 */
	static String networkTypeName(int networkType) {
		String networkTypeString = "none";
		switch (networkType) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			networkTypeString = "CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			networkTypeString = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_NONE:
			networkTypeString = "none";
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			networkTypeString = "SIP";
			break;
		}
		return networkTypeString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 marks the license as agreed in the private preferences file; commit writes
		// the change synchronously before returning.
		if (resultCode == 1) {
			SharedPreferences prefs = getSharedPreferences("licesing.pref",
					Context.MODE_PRIVATE);
			prefs.edit().putBoolean("key_is_agreed_on_license", true).commit();
		} else if (resultCode == 2) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Set before calling super so the result is already in place when the back press finishes
		// the activity.
		setResult(2);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Index 2 is the third and last page; on earlier pages the button only moves forward by
		// one page.
		if (pager.getCurrentItem() == 2) {

			ActivityEventLogger.logEvent(this, 1000, 1002, null);
			setResult(1);
			TelephonyManager telephone = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperatorName = telephone.getNetworkOperatorName();
			// The NetworkInfo event records the phone type (CDMA, GSM, SIP or none), not the data
			// network type.
			String networkType = networkTypeName(telephone.getPhoneType());
			AnalyticsTracker.trackTimedEvent(this,"NetworkInfo",networkType,networkOperatorName,null);
			// start the assistant service
			Intent serviceIntent = new Intent("com.ixvozo.wifiassist.AssistantService").setPackage(getPackageName());
			startService(serviceIntent);
			finish();

		} else {
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		// The adapter is built here, but it is attached to the pager only at the end of onCreate,
		// together with a page-change listener that holds this activity.
		pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager());
		continueButton = (Button) findViewById(R.id.btnContinue);
		continueButton.setText(getString(R.string.continue_button));
		continueButton.setOnClickListener(this);
		
		TextView agreeingText = (TextView) findViewById(R.id.text_agreeing);
		TextView termsText = (TextView) findViewById(R.id.text_terms_hyperlink);
		TextView policyText = (TextView) findViewById(R.id.text_agreeing_hyperlink);
		
		((WiFiApp)getApplication()).getCustomTypeface();

		agreeingText.setText(getString(R.string.activation_agreeing));
		String agreements = getString(R.string.activation_terms);
		SpannableString link = new SpannableString(agreements);
		// The span covers the whole string, so the entire terms text is one link. The
		// LinkMovementMethod set below is what makes taps on it open the link.
		link.setSpan(new URLSpan("http://www.vendor.example/static/terms-mobile"), 0, agreements.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsText.setText(link);
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.text_and)).setText(getString(R.string.activation_and));

		agreements = getString(R.string.activation_policy);
		link = new SpannableString(agreements);
		// Same pattern as the terms link: the whole policy string becomes a single link.
		link.setSpan(new URLSpan("http://www.vendor.example/privacy"), 0, agreements.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyText.setText(link);
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
		pager = (ViewPager) findViewById(R.id.pager);
		// The three page images are kept as fields rather than locals, so they stay reachable
		// after onCreate.
		pageImage1 = (ImageView) findViewById(R.id.page1);
		pageImage2 = (ImageView) findViewById(R.id.page2);
		pageImage3 = (ImageView) findViewById(R.id.page3);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new HelpPageChangeListener(this));

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logged in onStart, so each return to the screen counts as another view.
		AnalyticsTracker.trackEvent(this, "Help");
	}
}
