/*
 * Feeds a ListView with Wi-Fi network rows followed by one trailing add-network row. startLoading
 * runs NetworkScanThread, which builds a raw list from scan results and configured networks, or
 * from stored networks when Wi-Fi is off. LoaderStartRunnable then starts a NetworkListTask with
 * this adapter as listener, and postResults hands results back on the UI thread, where
 * UpdateListRunnable replaces items. getView fills each recycled row from an item's rank,
 * security, stored-location flag and signal level. When the connected network with a stored
 * location sits at position 0, a one-shot layout listener may show a bubble anchored to that row.
 */
package com.ixvozo.wifiassist.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvozo.wifiassist.AssistantService;
import com.ixvozo.wifiassist.R;
import com.ixvozo.wifiassist.WiFiApp;
import com.ixvozo.wifiassist.activities.AssistantActivity;
import com.ixvozo.wifiassist.backend.NetworkListTask;
import com.ixvozo.wifiassist.dialogs.DialogBuilder;
import com.ixvozo.wifiassist.fragments.MainFragment;
import com.ixvozo.wifiassist.fragments.NetworkListFragment;
import com.ixvozo.wifiassist.prefs.AssistantPrefs;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import java.util.ArrayList;
import java.util.List;

public class NetworkListAdapter extends BaseAdapter implements ListAdapter {
	private final String mLogTag = "NetworksListAdapter";

	/**
	 * Each icon array is indexed by a level from 0 to 4 from WifiManager.calculateSignalLevel(...,
	 * 5); the available arrays serve other rows and the connected arrays serve the rank-3 row.
	 */
	protected int[] openAvailableIcons = {
		R.drawable.icn_wifi_avbl_opn_00, R.drawable.icn_wifi_avbl_opn_01,
		R.drawable.icn_wifi_avbl_opn_02, R.drawable.icn_wifi_avbl_opn_03,
		R.drawable.icn_wifi_avbl_opn_04 };
	protected int[] securedAvailableIcons = {
		R.drawable.icn_wifi_avbl_sec_00, R.drawable.icn_wifi_avbl_sec_01,
		R.drawable.icn_wifi_avbl_sec_02, R.drawable.icn_wifi_avbl_sec_03,
		R.drawable.icn_wifi_avbl_sec_04 };
	protected int[] openConnectedIcons = { R.drawable.icn_wifi_cnnctd_opn_00,
		R.drawable.icn_wifi_cnnctd_opn_01,
		R.drawable.icn_wifi_cnnctd_opn_02,
		R.drawable.icn_wifi_cnnctd_opn_03,
		R.drawable.icn_wifi_cnnctd_opn_04 };
	protected int[] securedConnectedIcons = {
		R.drawable.icn_wifi_cnnctd_sec_00,
		R.drawable.icn_wifi_cnnctd_sec_01,
		R.drawable.icn_wifi_cnnctd_sec_02,
		R.drawable.icn_wifi_cnnctd_sec_03,
		R.drawable.icn_wifi_cnnctd_sec_04 };

	/**
	 * Locked on its own monitor in clearItems, cancelLoadTask, getCount and getItem;
	 * UpdateListRunnable refills it on the UI thread.
	 */
	ArrayList<WifiNetworkInfo> items = new ArrayList<WifiNetworkInfo>();
	Context context = null;
	/**
	 * Set by the scan thread from WifiManager.isWifiEnabled; when false, updateSignalIcon hides
	 * every signal icon.
	 */
	boolean wifiEnabled = false;
	private NetworkLoadTask loaderTask = null;
	/**
	 * The list task most recently started; a new scan cancels it, and clearItems or cancelLoadTask
	 * cancel and clear it.
	 */
	NetworkListTask loadTask;

	/**
	 * Set by getView for the row being bound and then read by the update helpers, so those helpers
	 * work only when called from getView.
	 */
	private ViewHolder holder;
    private NetworkListFragment fragment;
    public WifiDatabase dbHelper;

	/**
	 * 1 while a NetworkScanThread is building its list, 0 otherwise; startLoading does nothing
	 * while it is 1.
	 */
	public static int loading = 0;

	//  used to calculate network list item position for anchor view from root layout
	int[] screenLocation = new int[2];
	/**
	 * Screen heights for the bubble and its arrow, computed in addLayoutListener from the anchor
	 * row's position.
	 */
	int learningBubbleY;
	int arrowY;


	public NetworkListAdapter(Context context, NetworkListFragment fragment) {
		this.context = context;
		// The database handle is opened once per adapter and is read by loadSavedNetworks.
		this.dbHelper = DbUtils.openLogStore(context);
        this.fragment = fragment;
	}

	/**
	 * Shows the learning bubble only when neither a dialog nor the navigation menu is open,
	 * closing the drawer first; context must be an AssistantActivity for the cast.
	 */
	private void showLearningBubble (View view) {
		boolean menuOpen = AssistantActivity.menuOpen.get();
		if (DialogBuilder.dialogOpen.get() == false && menuOpen == false) {
    		((AssistantActivity)context).closeNavDrawer();
			DialogBuilder.showLocationLearnedBubble(screenLocation, context, learningBubbleY, arrowY);
	    }
	}

	private void updateSignalIcon(WifiNetworkInfo item, View row) {
		ImageView imageView = holder.wifiTypeIcon;
		// Rows without a scan result, such as stored networks, fall back to level 1 for the
		// available icon.
		int rssi = 1;


        int currentRssi = 0;

		if (item.scanResult != null) {  // Not a saved network
			rssi = WifiManager.calculateSignalLevel(item.scanResult.level,
					5);
		} 

		// The live connection level is computed for every row but used only for rank 3; for
		// example, an RSSI that maps to level 4 on a secured network picks
		// securedConnectedIcons[4].
		if (WiFiApp.getWifiManager().getConnectionInfo() != null){

            currentRssi = WiFiApp.getWifiManager().getConnectionInfo()
                .getRssi();
            currentRssi = WifiManager.calculateSignalLevel(currentRssi, 5);
        }

        // Any security level above 0 counts as secured.
        int securityLevel = NetworkListFragment.securityOf(item);

		// rank 3 marks the connected network. Its icon level comes from the live connection; other
		// rows use their scan level.
		if (item.rank != 3) {

			imageView.setVisibility(View.VISIBLE);
			if (securityLevel > 0) {
				imageView.setImageResource(securedAvailableIcons[rssi]);
			} else {
				imageView.setImageResource(openAvailableIcons[rssi]);
			}
		} else {
			if (securityLevel > 0) {
				imageView.setImageResource(securedConnectedIcons[currentRssi]);
			} else {
				imageView.setImageResource(openConnectedIcons[currentRssi]);
			}
		}

		// This check runs after the image is chosen, so with Wi-Fi off or an unselected item the
		// icon keeps its image but is hidden, and INVISIBLE keeps its space in the row.
		if (wifiEnabled == false
				|| item.selected == false) {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	private void updateLocationIcon(WifiNetworkInfo item, View row, int position) {
		ImageView imageView = holder.locationIcon;
		// cellsStored 1 means a location is stored for the network (see loadSavedNetworks). Other
		// values leave the icon as getView set it.
		switch (item.cellsStored) {
		case (0):
			imageView.setVisibility(View.INVISIBLE);
			break;
		case (1):
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.icn_location_previous);
			// The connected network's row shows the current-location icon instead, and at position
			// 0 it also becomes the anchor for the bubble listener.
			if (item.rank == 3) {
				imageView.setImageResource(R.drawable.icn_location_current);

				if (position == 0) {
					addLayoutListener(imageView, item.ssid);
				}
			}
			break;
		}
	}

	private void updateNetworkText(WifiNetworkInfo item, View row) {
		TextView ssidTextView = holder.ssidText;
		ssidTextView.setText(item.ssid);
		TextView propertyTextView = holder.propertyText;
		// Rows are recycled, so visibility and colors are reset here before the rank decides them.
		holder.propertyText.setVisibility(View.VISIBLE);

		// getView calls this before updateLocationIcon, so this GONE remains only for cellsStored
		// values that updateLocationIcon does not handle.
		holder.locationIcon.setVisibility(View.GONE);  // set again for negative case below

		String connected = this.context.getResources().getString(R.string.connected);
		String notInRange = this.context.getResources().getString(R.string.not_in_range);
		String secured = this.context.getResources().getString(R.string.secured);
		String open = this.context.getResources().getString(R.string.open);

		Resources res = this.context.getResources();
		// Light gray is the default for both texts and only rank 3 turns them white, so a recycled
		// connected row does not keep white text.
		int light_gray = res.getColor(R.color.light_gray);
		// set default non-connected color
		propertyTextView.setTextColor(light_gray);
		ssidTextView.setTextColor(light_gray);

        int securityLevel = fragment.securityOf(item);

		// rank 0 is out of range, 1 or 2 in range, 3 connected. Any other value leaves the
		// property text as the recycled row had it.
		switch (item.rank) {
		case (0):
			propertyTextView.setText(notInRange);
			break;
		case (1):
		case (2):
			// Ranks 1 and 2 look alike here; only security chooses between the secured and open
			// labels.
			if (securityLevel > 0)
				propertyTextView.setText(secured);
			else
				propertyTextView.setText(open);
			break;
		case (3):
			propertyTextView.setText(connected);
			propertyTextView.setTextColor(Color.WHITE);
			ssidTextView.setTextColor(Color.WHITE);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the trailing row at position items.size(): the add icon goes in the location slot, the
	 * text is white, and there is no signal icon or property text.
	 */
	private void showAddNetworkRow () {
		holder.ssidText.setVisibility(View.VISIBLE);
		holder.locationIcon.setVisibility(View.VISIBLE);
		holder.locationIcon.setImageResource(R.drawable.icn_addnetwork);
		holder.wifiTypeIcon.setVisibility(View.GONE);
		holder.propertyText.setVisibility(View.GONE);

		holder.ssidText.setTextColor(android.graphics.Color.WHITE);
		holder.ssidText.setText(this.context.getResources().getString(R.string.add_wifi_network));
	}

	private void showEmptyListMessage () {
		// When WiFiApp reports state 0, the row keeps the add-network look instead of the empty
		// message.
		if (WiFiApp.getWifiState() == 0)
		    return;

        // Reached only for position 0 with no items, which is the add row, so this overwrites it
        // with the empty-list text; the add icon stays set but invisible, and the text keeps its
        // white color.
        holder.ssidText.setVisibility(View.VISIBLE);
		holder.locationIcon.setVisibility(View.INVISIBLE);
		holder.locationIcon.setImageResource(R.drawable.icn_addnetwork);
		holder.wifiTypeIcon.setVisibility(View.GONE);
		holder.propertyText.setVisibility(View.GONE);

		holder.ssidText.setText(this.context.getResources().getString(R.string.empty_list_message));
	}

	/**
	 * Configured networks are wrapped first and scan results after, each in its own
	 * WifiNetworkInfo with one field set, so a network that is both saved and in range appears
	 * twice in the returned list.
	 */
	protected ArrayList buildNetworkList(WifiManager wm) {

		ArrayList nets = new ArrayList();

		// Any exception, including a null list from the manager, stops the loops and returns the
		// entries gathered so far, possibly none.
		try {
			List<ScanResult> scanResults = wm.getScanResults();
			List<WifiConfiguration> configurations = wm
					.getConfiguredNetworks();
			for (WifiConfiguration item : configurations) {
				WifiNetworkInfo nInfo = new WifiNetworkInfo();
				nInfo.configuration = item;
				nets.add(nInfo);
			}

			for (ScanResult item : scanResults) {
				WifiNetworkInfo nInfo = new WifiNetworkInfo();
				nInfo.scanResult = item;
				nets.add(nInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nets;
	}

    public void refreshFragment () {
        fragment.scrollToTop();
    }

	public void addLayoutListener(final View anchor, final String targetSsid) {
		final Resources res = this.context.getResources();
		ViewTreeObserver treeObserver = anchor.getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onGlobalLayout() {
				// The array is shared with MainFragment.anchorPosition, not copied, and index 1 is
				// the anchor's y position.
				screenLocation = MainFragment.anchorPosition;
				learningBubbleY = screenLocation[1] - res.getDimensionPixelSize(R.dimen.bubble_learning_height);
				// Example: with y 600, bubble height 150 and anchor height 100, learningBubbleY is
				// 450 and arrowY is 480.
				arrowY = (int)(screenLocation[1] - anchor.getHeight() * 1.2f);

				String ssid = AssistantService.lastCellSsid;

				// connected network is in list
				if (targetSsid != null && ssid != null && ssid.compareTo(targetSsid) == 0 && !ssid.isEmpty()) {
					// Clearing lastCellSsid to empty makes later layouts skip the bubble until it
					// is set again.
					AssistantService.lastCellSsid = "";

					// user has not opted for always learning
					if (AssistantPrefs.isBubbleLearning() == false) {
						DialogBuilder.showVpnBubble(context, arrowY);
					} else {
						// learning
						showLearningBubble(anchor);
					}
				}

				// The listener removes itself after its first layout pass whether or not a bubble
				// was shown; below API 16 only the older method name exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					anchor.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} else {
					anchor.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}

			}

		});
    }


    public void postResults (List results) {
        // If the fragment is not attached, getActivity returns null and the results are dropped.
        Activity loadActivity = this.fragment.getActivity();
        // Items are replaced only on the UI thread, where the ListView reads them.
        if (loadActivity != null) loadActivity.runOnUiThread(new UpdateListRunnable(this, results));
    }

    public void cancelLoadTask() {
        // cancel existing task
        synchronized (items) {
            // Holding the items lock keeps this from interleaving with clearItems, which cancels
            // the same task.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }

	public void startLoading() {
		// A scan already in progress makes this call do nothing; the thread sets and clears the
		// flag itself.
		if (NetworkListAdapter.loading == 1) return;
        // This adapter serves both as the data source and as the listener handed to
        // NetworkListTask.
        new NetworkScanThread(this, this).start();
	}


	/**
	 * Stored networks shown while Wi-Fi is off. All are marked out of range, and cellsStored becomes
	 * 1 when any cell rows exist. An empty cursor skips the loop.
	 */
	protected ArrayList loadSavedNetworks() {

		ArrayList nets = new ArrayList();

		Cursor cursor = this.dbHelper.queryWifi20Ssids();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			// Column 0 of each row is the stored network key, from which the SSID and the
			// WifiNetworkKey for the cell lookup are derived.
			String bssid = cursor.getString(0);
			WifiNetworkInfo nInfo = new WifiNetworkInfo();
			nInfo.ssid = WifiNetworkKey.extractSsid(bssid);
			nInfo.key = bssid;
			nInfo.rank = 0;
			nInfo.cellsStored = 0;

			// check if location saved
			WifiNetworkKey key = WifiNetworkKey.fromKey(bssid);
			Cursor cellCursor = this.dbHelper.queryCells(key, null);
			// A null cursor is treated like an empty one and leaves cellsStored at 0.
			if (cellCursor != null) {
				if (cellCursor.getCount() > 0)
					nInfo.cellsStored = 1;
				cellCursor.close();
			}

			nets.add(nInfo);
			cursor.moveToNext();
		}
		cursor.close();

		return nets;
	}

	public void clearItems() {

		// Clearing also cancels and drops loadTask under the same lock, so UpdateListRunnable,
		// which calls this before adding results, ends whatever task is stored at that moment.
		synchronized (items) {
			items.clear();
			this.notifyDataSetChanged();
			if (this.loadTask != null) {
				this.loadTask.cancel(true);
				this.loadTask = null;
			}

		}
	}

	@Override
	public int getCount() {
		synchronized (items) {
			// The extra row is the add-network row, so an empty list still counts 1.
			return items.size() + 1;
		}

	}

	@Override
	public Object getItem(int position) {
		WifiNetworkInfo item = null;

		synchronized (items) {
			// Positions at or past items.size(), which means the add row, return null.
			if (position < items.size()) {
				item = items.get(position);
			}
		}

		return item;

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means a fresh row, which is inflated and has its views cached in a
		// ViewHolder tag; otherwise the recycled row's holder is reused.
		if (v == null) {
			v = inflater.inflate(R.layout.row_network, parent, false);

			holder = new ViewHolder();

			holder.ssidText = (TextView) v.findViewById(R.id.network_ssid);
			holder.locationIcon = (ImageView) v
					.findViewById(R.id.wifi_location_icon);
			holder.wifiTypeIcon = (ImageView) v
					.findViewById(R.id.wifi_type);
			holder.propertyText = (TextView) v
					.findViewById(R.id.network_property);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Example: with 3 items getCount is 4, so positions 0 to 2 are networks and position 3 is
		// the add row.
		int size = items.size();
		if (position < size) {

			WifiNetworkInfo networkInfo = items.get(position);
			
			// A recycled row may come from the add or empty row, which hid views, so everything is
			// made visible first; the helpers then run in order (text, location icon, signal icon)
			// and hide what each item needs.
			holder.ssidText.setVisibility(View.VISIBLE);
			holder.locationIcon.setImageResource(R.drawable.icn_location_previous);
			holder.locationIcon.setVisibility(View.VISIBLE);
			holder.wifiTypeIcon.setVisibility(View.VISIBLE);
			holder.propertyText.setVisibility(View.VISIBLE);

			updateNetworkText(networkInfo, v);
			updateLocationIcon(networkInfo, v, position);
			updateSignalIcon(networkInfo, v);
		} else {
			showAddNetworkRow();
		}

		// With no items, position 0 is the add row, and the empty-list message may replace it.
		if (position == 0 && size == 0) {
			showEmptyListMessage();
		}

		return v;
	}

}
