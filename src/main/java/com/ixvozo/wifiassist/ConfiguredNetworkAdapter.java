package com.ixvozo.wifiassist;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiDatabase;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;
import com.ixvozo.wifiassist.util.CellIdentity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List of cell keys linked to the current wifi network. List access from the data methods is
 * synchronized on the adapter.
 */
public class ConfiguredNetworkAdapter extends BaseAdapter {

    final CellIDListFragment fragment;
    WifiDatabase db;
    ArrayList ssidList ;
    HashMap seenSsids;
    TelephonyManager telephonyManager;
    String registeredSsid;
    Context context;
    public ConfiguredNetworkAdapter(CellIDListFragment fragment, TelephonyManager manager,Context context){
        this.fragment = fragment;
        telephonyManager = manager;
        this.context = context;
        this.db = DbUtils.openLogStore(fragment.getActivity());
        this.ssidList = new ArrayList<String>();
        this.seenSsids = new HashMap<String,String>();
    }
    /**
     * Queries with both the full key and the extracted SSID, so cells stored under either appear.
     * seenSsids drops duplicates across both queries.
     */
    public void reloadNetworks(){
        synchronized (this) {
            registeredSsid =CellIdentity.getCellIdentity(telephonyManager);
            ssidList.clear();
            seenSsids.clear();
            Pair currentwifi = fragment.callbacks.getNetworkInfo2();
            ArrayList linkedNetworks = new ArrayList<String>();
            linkedNetworks.add(currentwifi.first);
            linkedNetworks.add(WifiNetworkKey.extractSsid((String) currentwifi.first));
            for(Object base:linkedNetworks){
                String baseSsid = (String)base;
                Cursor cursor = db.queryCells(WifiNetworkKey.fromKey(baseSsid),(String)currentwifi.second);
                cursor.moveToFirst();
                boolean hasActiveCellId = false;
                while (cursor.isAfterLast() == false) {
                    // Column 1 holds the cell key.
                    String ssid = cursor.getString(1);
                    Long timestamp = cursor.getLong(2);
                    // When registeredSsid is null, every row is listed.
                    if (registeredSsid == null || (registeredSsid != null && ssid.compareTo(registeredSsid) != 0)) {
                        if (seenSsids.containsKey(ssid) == false) {
                            ssidList.add(ssid);
                            seenSsids.put(ssid, ssid);
                        }
                    }else{
                        hasActiveCellId = true;
                    }
                    cursor.moveToNext();
                }
                // The registered cell goes first, and only if a query returned it. For example,
                // rows A, R, B with R registered give R, A, B.
                if(hasActiveCellId && registeredSsid!=null){
                    if(seenSsids.containsKey(registeredSsid)==false){
                        ssidList.add(0,registeredSsid);
                        seenSsids.put(registeredSsid,registeredSsid);
                    }
                }

                cursor.close();
            }

            notifyDataSetChanged();
            // Runs after the list is rebuilt, so the listener sees the final cell count.
            fragment.stateChangeListener.onStateChanged(fragment.isListEmpty());
        }
    }

    @Override
    public int getCount() {
        synchronized (this) {
            return ssidList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return (Object) ssidList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (this) {
            // Derived from the key's hashCode, so the same key keeps the same id across reloads.
            return (long) ssidList.get(position).hashCode();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //actually our own view
        View currentView = (View) inflater.inflate(R.layout.configured_network_row,viewGroup,false);

        ImageView indicatorWifi = (ImageView)currentView.findViewById(R.id.wifi_location_indicator);
        indicatorWifi.setVisibility(View.GONE);
        ImageView indicatorWifiType = (ImageView)currentView.findViewById(R.id.wifi_type);
        indicatorWifiType.setVisibility(View.GONE);
        TextView textViewProvider = (TextView)currentView.findViewById(R.id.network_ssid);
        TextView textViewAbbrev   = (TextView)currentView.findViewById(R.id.network_property);
        String key = (String)ssidList.get(position);
        // Splits at the dash. For example, "gsm-123-45" gives the label "GSM" and the text
        // "123-45". A key with no dash makes the substring below throw.
        String[] parts = key.split("-");
        String name = parts[0].toUpperCase();
        // The registered mark compares the whole key, not just the prefix.
        if(registeredSsid!=null && registeredSsid.compareTo(key)==0){
            name= name+" (Registered)";
        }
        key = key.substring(parts[0].length()+1);
        textViewProvider.setText((String) ssidList.get(position));
        textViewProvider.setText(key);
        textViewAbbrev.setText(name);

        return currentView;
    }
}
