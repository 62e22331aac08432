/*
 * Runs a three-page help pager that ends the first-run flow, with clickable terms and privacy
 * links beneath it. The continue button advances one page at a time. On the last page it notifies
 * the toolkit service, reports result 1, logs the phone type and operator, starts the assistant
 * service and closes. Back reports result 2 instead. Results from activities this one launches are
 * handled separately: 1 records license agreement in private preferences and 2 closes this
 * activity too.
 */
package com.ixvozo.wifiassist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.toolkit.TKService;
import com.ixvozo.wifiassist.util.Analytics;

public class HelpActivity extends FragmentActivity implements OnClickListener {

	Button continueButton;
	ImageView page1Indicator;
	ImageView page2Indicator;
	ImageView page3Indicator;

	private ViewPager pager;
	private PagerAdapter pagerAdapter;

	/**
	 * Maps a TelephonyManager phone type to the label sent with network analytics; PHONE_TYPE_NONE
	 * and any unrecognized value both give "none", so the result is never null.
	 */
	static String getNetworkTypeName(int type) {
		String res = null;
		switch (type) {
		case TelephonyManager.PHONE_TYPE_GSM:
			res = "GSM";
		break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			res = "CDMA";
		break;
		case TelephonyManager.PHONE_TYPE_NONE:
			res = "none";
		break;
		case TelephonyManager.PHONE_TYPE_SIP:
			res = "SIP";
		break;
		default:
			res = "none";
		}
		
		return res;
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 marks the license as agreed in the "licesing.pref" file, and commit writes
		// synchronously before returning; result 2 carries the back-out through so this screen
		// closes as well; other codes are ignored.
		if (resultCode == 1) {
			this.getSharedPreferences("licesing.pref", Context.MODE_PRIVATE).edit().putBoolean("key_is_agreed_on_license", true).commit();
		} else if (resultCode == 2) {
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Must be set before super.onBackPressed, which finishes the activity and delivers this
		// code to the caller.
		this.setResult(2);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Index 2 is the last of the three pages, since the pager index starts at zero.
		if (pager.getCurrentItem() == 2) {
			TKService.sendCommand(this, 1000, 1002, null);
			// Set before finish so the launching activity receives 1 as the completion code.
			this.setResult(1);
			
			TelephonyManager telephonyManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperatorName();
			Analytics.trackNetworkInfo(this, "NetworkInfo", 
					getNetworkTypeName(telephonyManager.getPhoneType()), networkOperator, null);
			
			// Starts the service by its action name rather than by class.
			startService(new Intent(
					"com.ixvozo.wifiassist.AssistantService"));
			this.finish();
		} else {
			// Advances exactly one page, for example from index 0 to 1.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);

		pagerAdapter = new HelpPagerAdapter(HelpActivity.this, getSupportFragmentManager());

		continueButton = (Button) findViewById(R.id.btnContinue);
		continueButton.setText(getString(R.string.continue_button));
		continueButton.setOnClickListener(this);

		TextView mAgreeingText = ((TextView) this.findViewById(R.id.text_agreeing));
		TextView mTermsLink = (TextView) this
				.findViewById(R.id.text_terms_hyperlink);

		TextView mPrivacyLink = (TextView) this
				.findViewById(R.id.text_agreeing_hyperlink);

		// Preloads the shared font
		((WiFiAssistantApplication) getApplication()).getTypeface();

		mAgreeingText.setText(getString(R.string.activation_agreeing));

		String mTextTerms = getString(R.string.activation_terms);
		SpannableString mSpannableTerms = new SpannableString(mTextTerms);
		// The span covers the whole string, so tapping any character of the label opens the terms
		// page.
		mSpannableTerms.setSpan(
				new URLSpan("http://www.vendor.example/static/terms-mobile"),
				0, mTextTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTermsLink.setText(mSpannableTerms);
		// Without LinkMovementMethod the URLSpan is drawn, but taps on it do nothing.
		mTermsLink.setMovementMethod(LinkMovementMethod.getInstance());

		((TextView) this.findViewById(R.id.text_and)).setText(getString(R.string.activation_and));

		String mTextPrivacy = getString(R.string.activation_policy);
		SpannableString mSpannablePrivacy = new SpannableString(mTextPrivacy);
		mSpannablePrivacy.setSpan(
				new URLSpan("http://www.vendor.example/privacy"), 0,
				mTextPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mPrivacyLink.setText(mSpannablePrivacy);
		mPrivacyLink.setMovementMethod(LinkMovementMethod.getInstance());

		pager = (ViewPager) findViewById(R.id.pager);

		page1Indicator = (ImageView) findViewById(R.id.page1);
		page2Indicator = (ImageView) findViewById(R.id.page2);
		page3Indicator = (ImageView) findViewById(R.id.page3);

		pager.setAdapter(pagerAdapter);
		// The listener receives this activity, which gives it access to the page indicator fields
		// set above.
		pager.setOnPageChangeListener(new HelpPageChangeListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// register analytics.
		Analytics.trackScreen(this, "Help");
	}

}
