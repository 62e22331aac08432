/*
 * Shows a first-run license agreement screen and sends users who already agreed straight to the
 * assistant. Agreement is a boolean in a private preferences file: onCreate reads it, and onClick
 * and onActivityResult write it. Tapping continue logs analytics events, sends device dimensions
 * once, records agreement, opens the tutorial, closes this screen and turns on Wi-Fi. Result codes
 * 1 and 2 stand for continue and back-out: onClick and onBackPressed set them, and
 * onActivityResult reads them.
 */
package com.ixvozo.wifiassist;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvozo.toolkit.ActivityEventLogger;
import com.ixvozo.toolkit.uid.UidProvider;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.activities.TrackerTutorialActivity;
import com.ixvozo.wifiassist.backend.AdvertisingIdTask;
import com.ixvozo.wifiassist.backend.AsyncTaskExecutor;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

public class ActivationScreenActivity extends FragmentActivity implements OnClickListener {

    /**
     * Maps a TelephonyManager phone type constant to a label for the NetworkInfo event; any value
     * other than the four listed also yields "none".
     */
    static String phoneTypeName(int phoneType) {
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return "none";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
        }
        return "none";
    }

    /**
     * Wired in onCreate, with this activity as its click listener.
     */
    private Button continueButton;

    /**
     * Animates alpha from 0 to 1 over 400 ms, beginning after startDelay ms; callers set alpha to
     * 0 first so the view stays hidden during the delay.
     */
    private void fadeInView(View view, long startDelay) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(400);
        fadeIn.setStartDelay(startDelay);
        fadeIn.start();
    }

    private void animateViewsIn(){
        View welcomeText = findViewById(R.id.welcometext);
        View image = findViewById(R.id.image);
        View midSection = findViewById(R.id.mid_section);
        View bottomButtons = findViewById(R.id.ll_buttom);

        // Zero alpha up front so no view shows at full opacity before its fade begins, above all
        // the buttons during their 700 ms delay.
        welcomeText.setAlpha(0);
        image.setAlpha(0);
        midSection.setAlpha(0);
        bottomButtons.setAlpha(0);

        fadeInView(welcomeText, 0);
        fadeInView(image, 0);
        fadeInView(midSection, 0);
        // The first three fade over 0–400 ms; the buttons fade over 700–1100 ms, so they appear
        // after the content.
        fadeInView(bottomButtons, 700);
    }

    /**
     * Starts the advertising id task on every call, but sends the custom-dimension event only
     * while the SendCustomDimensions flag is still false.
     */
    private void sendDeviceDimensions() {
        SharedPreferences myPrefs = getSharedPreferences("licesing.pref", Context.MODE_PRIVATE);

        boolean isCustomDimensionsWasSent = myPrefs.getBoolean("SendCustomDimensions", false);

        AsyncTaskExecutor.execute(new AdvertisingIdTask(this));

        if (!isCustomDimensionsWasSent) {

            UidProvider uidProvider = new UidProvider(ActivationScreenActivity.this);
            String uid = uidProvider.getUid();
            // No uid: return before the flag is set, so the next call tries again.
            if (uid == null)
                return;

            // Dashes become underscores before the uid is passed to the tracker, e.g. "ab-12"
            // becomes "ab_12".
            uid = uid.replace("-", "_");

            AnalyticsTracker.trackDailyEvent(this, "SendCustomDimensions", "WifiAssistant", uid,null);

            Editor editor = myPrefs.edit();
            // commit writes synchronously, so the flag is stored before any later call reads it.
            editor.putBoolean("SendCustomDimensions", true).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 stores agreement; result 2 closes this screen too. These match the codes this
        // activity sets in onClick and onBackPressed.
        if (resultCode == 1) {
            SharedPreferences myPrefs = getSharedPreferences("licesing.pref", Context.MODE_PRIVATE);
            myPrefs.edit().putBoolean("key_is_agreed_on_license", true).commit();
        } else if (resultCode == 2) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Result 2 tells the caller the user backed out, matching the close case in
        // onActivityResult.
        setResult(2);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        ActivityEventLogger.logEvent(this, 1000, 1002, null);
        setResult(1);
        // Operator name and phone type are read here only for the NetworkInfo event below.
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkOpr = tm.getNetworkOperatorName();
        String phoneType = phoneTypeName(tm.getPhoneType());
        sendDeviceDimensions();

        AnalyticsTracker.trackEvent(this, "Activation");

        AnalyticsTracker.trackTimedEvent(this, "NetworkInfo", phoneType, networkOpr, null);

        AnalyticsTracker.trackTimedEvent(this, "GetStarted", "Pressed", String.valueOf(0), null);

        SharedPreferences myPrefs = getSharedPreferences("licesing.pref", Context.MODE_PRIVATE);
        // Saved before finishing so the next launch takes the already-agreed path in onCreate.
        myPrefs.edit().putBoolean("key_is_agreed_on_license", true).commit();

        startActivity(new Intent(this, TrackerTutorialActivity.class));
        finish();

        // Wi-Fi is turned on last, after the tutorial has been started and this screen is
        // finishing.
        WiFiApp.enableWifi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences myPrefs = getSharedPreferences("licesing.pref", Context.MODE_PRIVATE);
        boolean isAgreed = myPrefs.getBoolean("key_is_agreed_on_license", false);
        // Already agreed: send dimensions, set up autostart if needed, then open the assistant.
        if (isAgreed) {
            sendDeviceDimensions();

            // The autostart setting is switched on and the service started only when no setting
            // exists yet, so an existing choice is kept.
            if (!BootUpReceiver.hasAutostartSetting(getApplicationContext())) {
                BootUpReceiver.setAutostart(getApplicationContext(), true);
                startService(new Intent(WiFiApp.getAppContext(), AssistantService.class));
            }

            startActivity(new Intent(this, AssistantActivity.class));
            finish();
        }

        // requestWindowFeature must come before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setTheme(R.style.wifiAssistantTheme);
        setContentView(R.layout.activity_activation_screen);
        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        TextView txtAgreeing = (TextView) findViewById(R.id.text_agreeing);
        TextView txtAgreeingHyperlink = (TextView) findViewById(R.id.text_terms_hyperlink);
        TextView txtPrivacyHyperlink = (TextView) findViewById(R.id.text_agreeing_hyperlink);
        txtAgreeing.setText(getString(R.string.activation_agreeing));
        String underlineText = getString(R.string.activation_terms);
        SpannableString content = new SpannableString(underlineText);
        // The span runs from 0 to the string's length, so the whole label is one link.
        content.setSpan(new URLSpan("http://www.company.example/static/terms-mobile"), 0, underlineText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtAgreeingHyperlink.setText(content);
        // LinkMovementMethod makes the URLSpan respond to taps; without it the text would only
        // look like a link.
        txtAgreeingHyperlink.setMovementMethod(LinkMovementMethod.getInstance());
        TextView text = (TextView) findViewById(R.id.text_and);
        text.setText(getString(R.string.activation_and));
        underlineText = getString(R.string.activation_policy);
        content = new SpannableString(underlineText);
        content.setSpan(new URLSpan("http://www.company.example/privacy"), 0, underlineText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtPrivacyHyperlink.setText(content);
        txtPrivacyHyperlink.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs after setContentView so the findViewById calls in animateViewsIn find the views.
        animateViewsIn();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
