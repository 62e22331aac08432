/*
 * Screen fragment that shows the VPN plan state: megabytes left of a 500 MB plan, days until
 * renewal, the hotspot list, and a subscribe or cancel button whose layout follows VpnLauncher's
 * running and auto-start flags. loadData logs in if needed, then starts background tasks. Their
 * callbacks (onLoginResult, onArrayResult, onUsageUpdated, onJsonFetched) write server results
 * into VpnLauncher's static state, the WifiDatabase and the account.pref preferences. applyUsage
 * and refreshState then render from that shared state. initViews must build the views in
 * onCreateView before any callback touches them; onResume reloads and onPause cancels the tracked
 * tasks.
 */
package com.ixvozo.wifiassist.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvozo.toolkit.MessageDispatcher;
import com.ixvozo.toolkit.license.License;
import com.ixvozo.toolkit.license.LicenseManager;
import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.analytics.AnalyticsUploader;
import com.ixvozo.wifiassist.backend.FetchJsonArrayTask;
import com.ixvozo.wifiassist.backend.FetchJsonObjectTask;
import com.ixvozo.wifiassist.backend.JsonArrayCallback;
import com.ixvozo.wifiassist.backend.JsonCallback;
import com.ixvozo.wifiassist.backend.LoginCallback;
import com.ixvozo.wifiassist.backend.LoginTask;
import com.ixvozo.wifiassist.backend.PurchaseCallback;
import com.ixvozo.wifiassist.backend.SubmitCallback;
import com.ixvozo.wifiassist.backend.SubmitDataTask;
import com.ixvozo.wifiassist.backend.UsageListener;
import com.ixvozo.wifiassist.backend.UsageUpdateTask;
import com.ixvozo.wifiassist.billing.PurchaseHelper;
import com.ixvozo.wifiassist.launch.VpnLauncher;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.AnalyticsTracker;

import de.blinkt.openvpn.OpenVPN;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeFragment extends Fragment implements View.OnClickListener,
        SubmitCallback, LoginCallback, PurchaseCallback, JsonCallback,
        JsonArrayCallback, UsageListener, OpenVPN.ByteCountListener {
    /*----------------------
     * Constants
     *----------------------*/
    private static final String TAG = "UpgradeFragment";

    /*----------------------
     * Static Members
     *----------------------*/
    static Rect drawableBounds;

    /*----------------------
     * Members
     *----------------------*/

    /* Background tasks */
    private LoginTask accountCheckTask;
    /**
     * Each task reference is kept so loadData can cancel a running instance before starting a new
     * one, and so onPause can cancel it.
     */
    private UsageUpdateTask usageTask;
    SubmitDataTask backgroundTask;

    /**
     * Price text for the subscription; null until BillingServiceConnection sets it, and several
     * show methods hide the price label or title while it is null.
     */
    String price = null;
    
    /* Billing */
    com.android.vending.billing.IInAppBillingService billingService;
    
    /* Statistics */
    private FetchJsonArrayTask consumptionTask = null;
    
    private View rootView;
    private TextView amountLeftText;
    View contentView;

    /* Usage */
    ListView vpnListView;
    /**
     * Lists one row per stored VPN usage entry, showing its ssid column; its row count drives
     * updateHotspotButton.
     */
    SimpleCursorAdapter usageAdapter;
    /**
     * Opened in onCreateView and closed in onDestroyView.
     */
    WifiDatabase usageDatabase;

    /* Control buttons */
    private Button hotspotNumberButton;
    private Button upgradeButton;
    
    /* Mega bytes left  */
    private ProgressBar amountLeftProgress;

    TextView priceLabel;
    private TextView expiredDateText;
    TextView subscribedTitle;
    private TextView subscribedSubtitle1;
    private TextView subscribedSubtitle2;
    private TextView subscribedSubtitle3;
    private TextView footerTitle;
    
    /**
     * refreshSection and contentView switch between the loading view, shown by loadData, and the
     * content, shown at the end of onUsageUpdated.
     */
    View refreshSection;
    private View dataSecuredSection;

    /*----------------------
     * Attributes
     *----------------------*/

    
    private boolean receiverRegistered = false;

    /**
     * Plan size in megabytes. Remaining data is this minus the consumed megabytes, clamped at
     * zero, and that value is also set on the progress bar.
     */
    private int planMegabytes = 500;
    /**
     * Shown as the limit in "N of 5"; loadData fetches the network list only while fewer entries
     * than this are stored.
     */
    private int hotspotLimit = 5;
    /**
     * True only after showSecureMeState; each other show method sets it back to false.
     */
    boolean secureMeVisible = false;

    /**
     * Returns whole days from now until dateString, or defaultValue when dateString is null or
     * fails to parse. Integer division truncates toward zero: 36 hours ahead gives 1, 12 hours
     * ahead gives 0, and a past date gives a negative count. A parsed result is also stored as
     * VpnLauncher's error code, which showCancelled later prints.
     */
    private long daysUntil(long defaultValue, String dateString) {
        if (dateString != null) {
            SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss ", Locale.ENGLISH);
            try {
                // Turning T and Z into spaces fits ISO-style text to the pattern; the space that
                // replaced Z matches the pattern's trailing space.
                Date renewalTimestamp = iso8601Format.parse(dateString.replace("T", " ").replace("Z",
                        " "));
                Date nowTimestamp = new Date();
                long diff = renewalTimestamp.getTime() - nowTimestamp.getTime();
                defaultValue = diff / (60 * 60 * 1000 * 24);
                VpnLauncher.setErrorCode((int) defaultValue);
            } catch (ParseException e) {
                /* Use default date */
            }
        }
        return defaultValue;
    }

    /**
     * Returns the bounds of the last non-null compound drawable, in left, top, right, bottom
     * order, or an empty Rect when the button has none.
     */
    private Rect getCompoundBounds(Button button) {
        Drawable[] drawables = button.getCompoundDrawables();
        Rect result = new Rect();
        for (int i = 0; i < drawables.length; ++i) {
            if (drawables[i] != null) {
                result = drawables[i].getBounds();
            }
        }
        return result;
    }

    @SuppressLint("InflateParams")
	private void initViews(LayoutInflater inflater) {
        // Every view field below is looked up from this root, so initViews must run before any
        // method that touches those fields.
        rootView = inflater.inflate(R.layout.fragment_upgrade, null);
        amountLeftText = (TextView) rootView.findViewById(R.id.amount_left);
        vpnListView = (ListView) rootView.findViewById(R.id.available_vpns);
        amountLeftProgress = (ProgressBar) rootView.findViewById(R.id.amount_left_progress_bar);
        
        hotspotNumberButton = (Button) rootView.findViewById(R.id.hotSpot_number);
        upgradeButton = (Button) rootView.findViewById(R.id.upgrade_btn);
        priceLabel = (TextView) rootView.findViewById(R.id.upgrade_price_label);
        expiredDateText = (TextView) rootView.findViewById(R.id.upgrade_expired_date);
        refreshSection = rootView.findViewById(R.id.refresh_section);
        contentView = rootView.findViewById(R.id.content);
        subscribedTitle = (TextView) rootView.findViewById(R.id.subscribed_title);
        subscribedSubtitle1 = (TextView) rootView.findViewById(R.id.subscribed_subtitle1);
        subscribedSubtitle2 = (TextView) rootView.findViewById(R.id.subscribed_subtitle2);
        subscribedSubtitle3 = (TextView) rootView.findViewById(R.id.subscribed_subtitle3);
        footerTitle = (TextView) rootView.findViewById(R.id.upgrade_footer_title);
        dataSecuredSection = rootView.findViewById(R.id.data_secured_section);
        
        // Captured from the button's drawable as inflated, so updateHotspotButton can size the
        // expand icon to match. The field is static, so the value from the most recently built
        // view is the one shared.
        drawableBounds = getCompoundBounds(hotspotNumberButton);

        // Created with a null cursor; onResume and onArrayResult later supply cursors from
        // usageDatabase. The ssid column binds to the hotspot view.
        usageAdapter = new NetworkCursorAdapter(this, getActivity(),
                R.layout.lisitem_vpn_usage, null, new String[] {
                        "ssid"
                }, new int[] {
                    R.id.hotspot
                });
        vpnListView.setAdapter(usageAdapter);
        // Runs with an empty adapter, so the button starts in its zero-hotspot state.
        updateHotspotButton();
    }

    /**
     * @param consumed
     *            JSON array of VPN usage
     * @param upgraded
     *            subscription status
     * @param autoStart
     *            cancelled status
     */
    private void applyUsage(JSONArray consumed, boolean upgraded, boolean autoStart) {
        // Sets the button and layout from VpnLauncher's flags before the numbers are filled in.
        refreshState();
        // The default day count is VpnLauncher's error code. When not upgraded but auto-start is
        // set, daysRemaining recomputes it from the 31-day activation cycle instead.
        long days = VpnLauncher.getErrorCode();
        if (!upgraded && autoStart) {
            days = daysRemaining();
        }
        Resources res = getResources();
        // With a server array, usage comes from its first element; with null, it comes from
        // VpnLauncher's stored count or from the local database.
        if (consumed != null) {
            Log.d(TAG, "usage: " + consumed.toString());
            long bandwidthTotal = 0;
            long serverId = -1;
            long localId = -1;
            String renewalTimestamp = null;

            boolean resetTotals = false;

            /* Compare server and last consumed plan IDs */
            SharedPreferences pref = getActivity().getSharedPreferences(
                    "account.pref",
                    Context.MODE_PRIVATE);
            // localId becomes the id of the first element of the array saved by the last
            // successful onUsageUpdated. It stays -1 if nothing was saved, the array is empty or
            // the text is not valid JSON.
            if (pref.contains("upgraded")) {
                String lastConsumed = pref.getString("consumed", "");
                if (lastConsumed != "") {
                    try {
                        JSONArray consumedArray = new JSONArray(lastConsumed);
                        if (consumedArray.length() > 0) {
                            localId = consumedArray.getJSONObject(0).getLong("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Only the first element is read. Fields read before a JSONException keep their
            // values, and the rest stay at 0, -1 and null.
            if (0 < consumed.length()) {
                try {
                    JSONObject jsonObj = consumed.getJSONObject(0);
                    bandwidthTotal += jsonObj.getLong("bandwidth_total");
                    serverId = jsonObj.getLong("id");
                    renewalTimestamp = jsonObj.getString("end_time");
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            /* Parse timestamp based on the server */
            long remainingDays = daysUntil(days, renewalTimestamp);

            // The usage totals restart in two cases: the server's plan id differs from the saved
            // one, or a plan was saved but the server array is empty. With no end_time, the day
            // count below falls back to days.
            if (serverId != -1 && localId != -1 && serverId != localId) {
                resetTotals = true;
            }
            if (localId != -1 && consumed.length() == 0) {
                /* Used to be subscribed */
                resetTotals = true;
            }
            /* Check usage correctness */
            if (bandwidthTotal >= 0 && !resetTotals) {
                // Sums the local total column across all usage rows. If that sum does not exceed
                // the server total, a FetchJsonObjectTask starts; it is handed this fragment,
                // whose onJsonFetched stores a consumption value in VpnLauncher.
                long localBandwidthTotal = 0;
                Cursor cursor = usageDatabase.queryVpnUsage();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    localBandwidthTotal += cursor.getLong(cursor
                            .getColumnIndex("total"));
                    cursor.moveToNext();
                }
                cursor.close();
                if (localBandwidthTotal <= bandwidthTotal) {
                    new FetchJsonObjectTask(this, this.getActivity())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // VpnLauncher.getTimestamp holds the consumed byte count here. This step only raises
            // it to the server total, and also writes that total to the current network's row when
            // a current network exists.
            if (VpnLauncher.getTimestamp() < bandwidthTotal) {
                VpnLauncher.setTimestamp(bandwidthTotal);
                WifiNetworkKey currentNetwork = AssistantService
                        .getCurrentNetwork(getActivity());
                if (currentNetwork != null) {
                    usageDatabase.updateVpnUsage(currentNetwork,
                            bandwidthTotal, true, false);
                }
            }
            long bandwidth;
            // On reset, VpnLauncher's count and the database totals both go to zero and a plan
            // reset event is uploaded, so the display shows the full plan.
            if (resetTotals) {
                /* Plan changed: start counting from zero */
                VpnLauncher.setTimestamp(0);
                usageDatabase.resetVpnTotals();
                AnalyticsUploader.uploadEvent(
                        this.getActivity(),
                        "plan reset",
                        String.valueOf(VpnLauncher.isRunning()), "",
                        0);
                bandwidth = 0;
            } else {
                bandwidth = VpnLauncher.getTimestamp();
            }
            // Bytes become whole megabytes by truncation: 157,286,400 bytes is 150 MB, leaving 500
            // - 150 = 350. Usage above the plan clamps to 0.
            long megabytes = bandwidth / 1024 / 1024;
            int megabytesLeft = (int) (planMegabytes - megabytes);
            if (megabytesLeft < 0) {
                megabytesLeft = 0;
            }

            String bandwidthString = megabytesLeft + " "
                    + res.getString(R.string.upgrade_mb_left);
            String daysString = remainingDays + " " + res.getString(R.string.renew_in_days);
            amountLeftText.setText(bandwidthString);
            expiredDateText.setText(daysString);
            amountLeftProgress.setProgress(megabytesLeft);
        } else {
            // Without server data, a zero count is seeded from the sum of the local usage totals.
            if (VpnLauncher.getTimestamp() == 0) {
                long localBandwidthTotal = 0;
                Cursor cursor = usageDatabase.queryVpnUsage();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    localBandwidthTotal += cursor.getLong(cursor
                            .getColumnIndex("total"));
                    cursor.moveToNext();
                }
                cursor.close();
                VpnLauncher.setTimestamp(localBandwidthTotal);
            }
            long bandwidth = VpnLauncher.getTimestamp();
            // If the count is still zero after seeding, the consumption is requested from the
            // server.
            if (bandwidth == 0) {
                new FetchJsonObjectTask(this, this.getActivity())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            long megabytes = bandwidth / 1024 / 1024;
            int megabytesLeft = (int) (planMegabytes - megabytes);
            if (megabytesLeft < 0) {
                megabytesLeft = 0;
            }

            String bandwidthString = megabytesLeft + " " + res.getString(R.string.upgrade_mb_left);
            // Uses the default day count, since there is no end_time to parse.
            String daysString = days + " " + res.getString(R.string.renew_in_days);
            amountLeftText.setText(bandwidthString);
            expiredDateText.setText(daysString);
            amountLeftProgress.setProgress(megabytesLeft);
        }
    }

    /**
     * Redraws the hotspot button from the adapter's row count and needs initViews to have set the
     * views and drawableBounds. With auto-start on and not running, the button counts rows against
     * hotspotLimit: 3 rows give "3 of 5" and 7 rows give "7 hotspots". Otherwise it shows an
     * expand icon, or is hidden when there are no rows. AdapterRefreshObserver calls it on every
     * adapter change.
     */
    final void updateHotspotButton() {
        int hotspotCount = usageAdapter.getCount();
        if (VpnLauncher.isAutoStart() && !VpnLauncher.isRunning()) {
            String hotspots = hotspotCount + " of " + hotspotLimit;
            if (hotspotCount > hotspotLimit) {
                hotspots = hotspotCount + " hotspots";
            }
            hotspotNumberButton.setText(hotspots);
            if (hotspotCount == 0) {
                hotspotNumberButton.setVisibility(Button.VISIBLE);
                // With no rows, the compound drawable is removed so only the text shows.
                hotspotNumberButton.setCompoundDrawables(null, null, null, null);
            } else {
                hotspotNumberButton.setVisibility(Button.VISIBLE);
                vpnListView.setVisibility(ListView.VISIBLE);
            }

        } else {
            hotspotNumberButton.setText("");
            if (hotspotCount == 0) {
                hotspotNumberButton.setVisibility(Button.GONE);
            } else {
                hotspotNumberButton.setVisibility(Button.VISIBLE);
                Resources res = getResources();
                Drawable image = res.getDrawable(R.drawable.gopro_expand);
                // setCompoundDrawables uses the bounds already set on a drawable, so the new icon
                // gets the bounds captured in initViews.
                image.setBounds(drawableBounds);
                hotspotNumberButton.setCompoundDrawables(null, null, image, null);
                vpnListView.setVisibility(ListView.VISIBLE);
            }
        }
        // A new listener is set on every redraw.
        hotspotNumberButton.setOnClickListener(new NoOpClickListener(this));
    }

    /**
     * The home and up buttons both route to onClick, which toggles the sliding menu.
     */
    private void setupActionBar() {
        TextView title = (TextView) rootView.findViewById(R.id.action_bar_label);
        title.setText(getString(R.string.upgrade_action_bar));
        ImageView homeButton = (ImageView) rootView.findViewById(R.id.home);
        homeButton.setBackgroundResource(R.drawable.navdrawer_upgrade);
        homeButton.setOnClickListener(this);
        ImageButton upButton = (ImageButton) rootView.findViewById(R.id.up);
        upButton.setOnClickListener(this);
    }
    
    /**
     * Layout for auto-start on with VpnLauncher not running: a secure-me button, the price label,
     * the data-secured section and the footer, with the subscription section given a height weight
     * of 0.38.
     */
    private void showNotSubscribed() { 
        
        secureMeVisible = false;
        
        upgradeButton.setEnabled(true);
        upgradeButton.setBackgroundResource(R.drawable.background_secureme_button);
        
        /* Not subscribed layout */
        priceLabel.setVisibility(Button.VISIBLE);
        upgradeButton.setVisibility(Button.VISIBLE);
        subscribedTitle.setVisibility(Button.GONE);
        dataSecuredSection.setVisibility(Button.VISIBLE);
        subscribedSubtitle3.setVisibility(TextView.GONE);
        if (price == null) {
            priceLabel.setVisibility(TextView.INVISIBLE);
        } else {
            priceLabel.setText(String.format(getResources().getString(R.string.upgrade_price_template), String.valueOf(price)));
        }
        upgradeButton.setText(getResources().getString(R.string.secure_me));
        priceLabel.setVisibility(TextView.VISIBLE);
        subscribedSubtitle1.setTextAppearance(getActivity(), R.style.upgrade_text_white);
        subscribedSubtitle2.setTextAppearance(getActivity(), R.style.upgrade_text_white);

        footerTitle.setVisibility(TextView.VISIBLE);
        rootView.findViewById(R.id.subscription_section).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, (float) 0.38));

    }

    /**
     * Layout for auto-start off: the button offers cancellation, the title shows the price (hidden
     * while price is null), the subtitles turn grey and the section weight is 0.64.
     */
    private void showSubscribed() {
        
        secureMeVisible = false;
        
        upgradeButton.setEnabled(true);
        
        /* Subscribed layout */
        upgradeButton.setVisibility(Button.VISIBLE);
        upgradeButton.setBackgroundResource(R.drawable.background_secureme_button);
        dataSecuredSection.setVisibility(Button.GONE);
        upgradeButton.setText(getResources().getString(R.string.cancel_subscription));
        subscribedTitle.setVisibility(Button.VISIBLE);
        if (price == null) {
            subscribedTitle.setVisibility(TextView.INVISIBLE);
        } else {
            subscribedTitle.setText(String.format(getResources().getString(R.string.you_are_subscribed_title), price));
        }
        priceLabel.setVisibility(TextView.INVISIBLE);
        subscribedSubtitle1.setTextAppearance(getActivity(), R.style.upgrade_text_grey);
        subscribedSubtitle2.setTextAppearance(getActivity(), R.style.upgrade_text_grey);
        subscribedSubtitle3.setVisibility(TextView.GONE);
        footerTitle.setVisibility(TextView.GONE);
        rootView.findViewById(R.id.subscription_section).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, (float) 0.64));

    }

    /**
     * Layout for auto-start on with VpnLauncher running: the button ends disabled and grey, and
     * the price label shows VpnLauncher's error code through the canceled template.
     */
    private void showCancelled() { 
        
        secureMeVisible = false;
        
        upgradeButton.setEnabled(true);

        /* Cancelled layout */
        priceLabel.setVisibility(Button.VISIBLE);
        upgradeButton.setVisibility(Button.VISIBLE);
        upgradeButton.setEnabled(false);
        upgradeButton.setBackgroundColor(getResources().getColor(R.color.grey));
        upgradeButton.setText(getResources().getString(R.string.cancelled_button));
        subscribedTitle.setVisibility(Button.VISIBLE);
        subscribedTitle.setText(getResources().getString(R.string.your_subscription_canceled));
        dataSecuredSection.setVisibility(Button.GONE);
        subscribedSubtitle1.setTextAppearance(getActivity(), R.style.upgrade_text_grey);
        subscribedSubtitle2.setTextAppearance(getActivity(), R.style.upgrade_text_grey);
        subscribedSubtitle3.setTextAppearance(getActivity(), R.style.upgrade_text_grey);
        subscribedSubtitle3.setText(String.format(getResources().getString(R.string.upgrade_txt_view3), price));
        
        subscribedSubtitle3.setVisibility(TextView.VISIBLE);
        priceLabel.setText(String.format(getResources().getString(R.string.upgrade_canceled_label), String.valueOf(VpnLauncher.getErrorCode())));      
            
        footerTitle.setVisibility(TextView.GONE);
        rootView.findViewById(R.id.subscription_section).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, (float) 0.64));

    }

    /**
     * Layout used when a failed update finds no saved account state; it matches showNotSubscribed
     * except that it sets secureMeVisible to true.
     */
    private void showSecureMeState() {
        
        secureMeVisible = true;
        
        upgradeButton.setEnabled(true);
        priceLabel.setVisibility(Button.VISIBLE);

        upgradeButton.setBackgroundResource(R.drawable.background_secureme_button);
        upgradeButton.setVisibility(Button.VISIBLE);
        subscribedTitle.setVisibility(Button.GONE);
        dataSecuredSection.setVisibility(Button.VISIBLE);
        subscribedSubtitle1.setTextAppearance(getActivity(), R.style.upgrade_text_white);
        subscribedSubtitle2.setTextAppearance(getActivity(), R.style.upgrade_text_white);
        subscribedSubtitle3.setVisibility(TextView.GONE);
        if (price == null) {
            priceLabel.setVisibility(TextView.INVISIBLE);
        } else {
            priceLabel.setText(String.format(getResources().getString(R.string.upgrade_price_template), String.valueOf(price)));
        }
        upgradeButton.setText(getResources().getString(R.string.secure_me));
        footerTitle.setVisibility(TextView.VISIBLE);
        rootView.findViewById(R.id.subscription_section).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, (float) 0.38));

    }

    /**
     * Days left in a repeating 31-day cycle that starts at WiFiApp's activation time. With 40 days
     * elapsed, 40 % 31 = 9 and 31 - 9 = 22. With 0 or exactly 31 days elapsed it gives 31, so the
     * result lies in 1..31 when the activation time is not in the future.
     */
    public long daysRemaining() {
        // get times in milis
        Timestamp timestamp = new Timestamp(WiFiApp.getActivationTime());
        // convert times to dates
        Date dateFrom = new Date(timestamp.getTime());
        Date dateTo = new Date();
        // calculate days between two dates
        long days = 31 - ((dateTo.getTime() - dateFrom.getTime()) / (60 * 60 * 1000 * 24) % 31);
        return days;
    }

    /**
     * Assumes the host activity is a SlidingFragmentActivity; any other host makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity) getActivity()).toggle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs first because the adapter and buttons used below are created there.
        initViews(inflater);

        usageDatabase = DbUtils.openLogStore(getActivity());
        // setPackage makes the intent explicit, as bindService requires on recent Android
        // releases. The connection object fills billingService once the service connects.
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        getActivity().bindService(billingIntent,
                billingConnection, Context.BIND_AUTO_CREATE);

        usageAdapter.setViewBinder(new SsidViewBinder(this));
        // From here on, adapter changes call updateHotspotButton through AdapterRefreshObserver.
        usageAdapter.registerDataSetObserver(dataObserver);

        setupActionBar();

        upgradeButton.setOnClickListener(new UpgradeClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // billingService is non-null only between onServiceConnected and onServiceDisconnected, so
        // unbinding happens only while connected.
        if (billingService != null) {
            getActivity().unbindService(billingConnection);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the store opened in onCreateView; the next onCreateView opens it again.
        usageDatabase.close();
        super.onDestroyView();
    }

        
    @Override
    public void onDetach() {
        super.onDetach();
        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that is ignored. The flag is reset so a later failed update can register
            // the receiver again.
            if(getActivity()!=null || receiverRegistered){
                try{
                    getActivity().unregisterReceiver(wifiStateReceiver);
                } catch (IllegalArgumentException ex) {
                }
                receiverRegistered = false;
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the adapter's cursor; onResume installs a new one.
        Cursor cursor = usageAdapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
        // Each tracked task is cancelled with interruption and its reference cleared.
        if (accountCheckTask != null) {
            accountCheckTask.cancel(true);
            accountCheckTask = null;
        }
        if (usageTask != null) {
            usageTask.cancel(true);
            usageTask = null;
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (consumptionTask != null) {
            consumptionTask.cancel(true);
            consumptionTask = null;
        }
        // Paired with OpenVPN.addByteCountListener(this) in onResume.
        OpenVPN.removeByteCountListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Cursor cursor = usageAdapter.getCursor();
        // Installs a fresh usage cursor before the old reference is closed.
        usageAdapter.changeCursor(usageDatabase.queryVpnUsage());
        if (cursor != null) {
            cursor.close();
        }
        OpenVPN.addByteCountListener(this);
        // Every resume reloads account data, which keeps the refresh section showing until
        // onUsageUpdated.
        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /*-------------------------------
     * Callback interface
     *-------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 1001 go to PurchaseHelper together with this fragment and the
        // usage database.
        if (requestCode == 1001) {
            PurchaseHelper.handlePurchaseResult(this, getActivity(), resultCode, data, usageDatabase);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onRegisterResult(int status) {
        // Only status 0 reloads data.
        if (status == 0) {
            loadData();
        }
    }

    /*-------------------------------
     * New JSON interface callbacks
     *-------------------------------*/

    @Override
    public void onArrayResult(int status, JSONArray array) {

        // Each string in the array is a network key that gets a usage entry. Elements that are not
        // strings are skipped, and any other failure silently drops the requery.
        if (status == 0) {
            try {
                for (int i = 0; i < array.length(); ++i) {
                    try {
                        usageDatabase.initVpnUsage(WifiNetworkKey.fromKey(array.getString(i)));
                    } catch (JSONException e) {
                    }
                }
                Cursor oldCursor = usageAdapter.getCursor();
                // A non-null new cursor makes the adapter notify dataObserver, so the hotspot
                // button redraws with the new count.
                usageAdapter.changeCursor(usageDatabase.queryVpnUsage());
                if (oldCursor != null) {
                    oldCursor.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onUsageUpdated(int status, JSONArray consumed, boolean upgraded, boolean autoStart,
            int errorCode) {

        try {
            // On success, the server flags go into VpnLauncher before applyUsage reads them, and
            // are then saved to account.pref for the failure path.
            if (status == 0) {
                VpnLauncher.setRunning(upgraded);
                VpnLauncher.setAutoStart(autoStart);
                VpnLauncher.setErrorCode(errorCode);

                applyUsage(consumed, upgraded, autoStart);

                SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                        "account.pref",
                        Context.MODE_PRIVATE).edit();
                editor.putBoolean("upgraded", upgraded);
                // autoStart is stored under the key cancelled and errorCode under days; the
                // failure branch reads them back under the same keys.
                editor.putBoolean("cancelled", autoStart);
                editor.putInt("days", errorCode);
                if (consumed != null) {
                    editor.putString("consumed", consumed.toString());
                } else {
                    editor.putString("consumed", "");
                }
                // commit writes synchronously, so the state is stored before this method
                // continues.
                editor.commit();
            } else {
                /* Apply last state */
                SharedPreferences pref = getActivity().getSharedPreferences(
                        "account.pref",
                        Context.MODE_PRIVATE);
                JSONArray lastConsumed;
                boolean lastUpgrade;
                boolean lastAutoStart;
                int lastErrorCode;
                // The upgraded key shows that a successful update was saved at least once. The
                // arguments serve only as defaults for missing keys, and an empty saved array
                // falls back to the consumed argument.
                if (pref.contains("upgraded")) {
                    lastUpgrade = pref.getBoolean("upgraded", upgraded);
                    lastAutoStart = pref.getBoolean("cancelled", autoStart);
                    lastErrorCode = pref.getInt("days", errorCode);
                    String consumedString = pref.getString("consumed", "");
                    if (!"".equals(consumedString)) {
                        lastConsumed = new JSONArray(consumedString);
                    } else {
                        lastConsumed = consumed;
                    }
                    VpnLauncher.setRunning(lastUpgrade);
                    VpnLauncher.setAutoStart(lastAutoStart);
                    VpnLauncher.setErrorCode(lastErrorCode);
                    applyUsage(lastConsumed, lastUpgrade, lastAutoStart);
                } else {
                    /* Not subscribed */
                    showSecureMeState();
                }
                Toast.makeText(getActivity(), "No connection to server! Try later ..", Toast.LENGTH_LONG).show();
                // The Wi-Fi state receiver is registered once; receiverRegistered stops repeated
                // failures from registering it again until onDetach resets the flag.
                if (getActivity() != null && !receiverRegistered){
                    receiverRegistered = true;
                    IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    getActivity().registerReceiver(wifiStateReceiver, filter);
                }
                
            }

            // After either branch, the license is checked against the state now held in
            // VpnLauncher. The basic check applies when auto-start is on and VpnLauncher is not
            // running, and the premium check applies otherwise. A null or failing license sends a
            // message with an extras bundle through MessageDispatcher.
            License license = LicenseManager.getLicense();
            if(!VpnLauncher.isRunning() && VpnLauncher.isAutoStart()) {

                if(license == null || !license.isBasicValid()) {
                    Bundle extras = new Bundle();
                    extras.putString("__SAD", "LICENSE-KEY-PLACEHOLDER-1");
                    MessageDispatcher.sendMessage(getActivity(),
                            5000,
                            5001, extras);
                }
            }
            else{
                if(license == null || !license.isPremiumValid()) {
                    Bundle extras = new Bundle();
                    extras.putString("__SAD", "LICENSE-KEY-PLACEHOLDER-2");
                    MessageDispatcher.sendMessage(getActivity(),
                            5000,
                            5001,
                            extras);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i("SupplicantState", "UpgradeFragment ReceivedUsage ");
        // Reached even after a caught exception, so the loading view gives way to the content.
        refreshSection.setVisibility(LinearLayout.GONE);
        contentView.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Byte counts from OpenVPN are ignored by this fragment.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    @Override
    public void onJsonFetched(int status, JSONObject json) {
        // A null json is only logged. markFinished runs whenever json is present, whatever the
        // status.
        if (json == null) {
            Log.d("UpgradeFragment", "onReceiveLastConsumption: " + json);

        } else {
            Log.d(TAG, "onReceiveLastConsumption " + json.toString());
            if (status == 0) {
                try {
                    // The consumption field becomes VpnLauncher's byte count, which applyUsage
                    // turns into megabytes left.
                    VpnLauncher.setTimestamp(json.getLong("consumption"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            VpnLauncher.markFinished();
        }
    }

    /**
     * Picks one of three layouts from VpnLauncher's flags: auto-start off gives subscribed,
     * auto-start with running gives cancelled, and auto-start without running gives not
     * subscribed. Any exception is swallowed.
     */
    void refreshState() {
        try {
            updateHotspotButton();
            if (!VpnLauncher.isAutoStart()) {
                showSubscribed();
            } else {
                if (VpnLauncher.isRunning()) {
                    showCancelled();
                } else {
                    showNotSubscribed();
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onSubmitResult(int status) {
        // A successful payment submission is tracked and the account data reloaded.
        if (status == 0) {
            AnalyticsTracker.trackTimedEvent(getActivity(), "Upgrade", "Payment", "Ok", null);
            loadData();
        }
    }
    /**
     * Shows the loading view and starts the server refresh; the content view returns in
     * onUsageUpdated. Without stored credentials only a LoginTask runs, and onLoginResult calls
     * loadData again on success. With credentials, the network list is fetched only while fewer
     * than hotspotLimit entries exist, and a UsageUpdateTask starts each time. Any earlier task of
     * the same kind is cancelled first.
     */
    public void loadData(){
        try {
            refreshSection.setVisibility(LinearLayout.VISIBLE);
            contentView.setVisibility(LinearLayout.GONE);
            if(!LoginTask.hasCredentials(getActivity())) {
                if(accountCheckTask != null) {
                    accountCheckTask.cancel(true);
                    accountCheckTask = null;
                }
                accountCheckTask = new LoginTask(getActivity(), null);
                accountCheckTask.setCallback(this);
                accountCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if(usageDatabase.countVpnEntries() < hotspotLimit) {
                    if(consumptionTask != null) {
                        consumptionTask.cancel(true);
                        consumptionTask = null;
                    }
                    consumptionTask = new FetchJsonArrayTask(this, getActivity());
                    consumptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                if(usageTask != null) {
                    usageTask.cancel(true);
                    usageTask = null;
                }
                usageTask = new UsageUpdateTask(getActivity(), this);
                usageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Renders the current VpnLauncher state at once, before any task result arrives.
            refreshState();
        } catch (Exception ex) {
            
        }
    }
    
    @Override
    public void onLoginResult(int status) {
        // A failed login goes down onUsageUpdated's failure path with no data and error code -1,
        // which restores the saved state or shows the secure-me layout.
        if (status == 0) {
            loadData();
        } else {
            onUsageUpdated(status, null, false, false, -1);
        }
    }

 // Billing
    ServiceConnection billingConnection = new BillingServiceConnection(this);
    /**
     * Built with this fragment at construction and registered on usageAdapter in onCreateView.
     */
    DataSetObserver dataObserver = new AdapterRefreshObserver(this);
    /**
     * Registered in onUsageUpdated after a failed update and unregistered in onDetach.
     */
    BroadcastReceiver wifiStateReceiver = new WifiStateReceiver(this);
    
}
