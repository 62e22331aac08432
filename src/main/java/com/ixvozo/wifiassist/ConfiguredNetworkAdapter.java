/*
 * Backs a list of the cell identities stored for the Wi-Fi network that the fragment's callbacks
 * report, and puts the cell the phone is registered on first when that network's rows include it.
 * reloadNetworks rebuilds the list from database cursors under the adapter's lock, then notifies
 * the view and the fragment's state listener; the count and item getters take the same lock.
 * getView splits each entry at its first hyphen into an uppercased label and the remaining text.
 */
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

public class ConfiguredNetworkAdapter extends BaseAdapter {

    final CellIDListFragment fragment;
    WifiDatabase db;
    /**
     * Display order of identities; only reloadNetworks writes it, and readers hold this adapter's
     * monitor.
     */
    ArrayList<String> cellList ;
    /**
     * Used as a set, so each identity is added once even when both queries below return it.
     */
    HashMap<String,String> seenCells;
    TelephonyManager telephonyManager;
    String registeredCell;
    Context context;
    public ConfiguredNetworkAdapter(CellIDListFragment fragment, TelephonyManager manager,Context context){
        this.fragment = fragment;
        telephonyManager = manager;
        this.context = context;
        this.db = DbUtils.openLogStore(fragment.getActivity());
        this.cellList = new ArrayList<String>();
        this.seenCells = new HashMap<String,String>();
    }
    /**
     * Queries with both the full key and the extracted SSID, so cells stored under either appear.
     * seenCells drops duplicates across both queries.
     */
    public void reloadNetworks(){
        // Keeps getCount and getItem from reading the list while it is cleared and refilled.
        synchronized (this) {
            registeredCell =CellIdentity.getCellIdentity(telephonyManager);
            cellList.clear();
            seenCells.clear();
            // first is used as the network key string, and second as the extra filter passed to
            // every query.
            Pair currentwifi = fragment.callbacks.getNetworkInfo();
            ArrayList linkedNetworks = new ArrayList<String>();
            linkedNetworks.add(currentwifi.first);
            linkedNetworks.add(WifiNetworkKey.extractSsid((String) currentwifi.first));
            for(Object base:linkedNetworks){
                String baseSsid = (String)base;
                Cursor cursor = db.queryCells(WifiNetworkKey.fromKey(baseSsid),(String)currentwifi.second);
                // Column 1 holds the cell identity and column 2 a timestamp; on an empty cursor
                // moveToFirst fails and isAfterLast is already true, so nothing is added.
                cursor.moveToFirst();
                boolean hasActiveCellId = false;
                while (cursor.isAfterLast() == false) {
                    String cellId = cursor.getString(1);
                    Long timestamp = cursor.getLong(2);
                    // When registeredCell is null, every row is listed.
                    if (registeredCell == null || (registeredCell != null && cellId.compareTo(registeredCell) != 0)) {
                        if (seenCells.containsKey(cellId) == false) {
                            cellList.add(cellId);
                            seenCells.put(cellId, cellId);
                        }
                    }else{
                        // The registered cell is held back from the normal order and only flagged,
                        // so it can go to the front after the loop.
                        hasActiveCellId = true;
                    }
                    cursor.moveToNext();
                }
                // Example: rows A, R, B with R registered give the list R, A, B; if no row matches
                // R, then R is not listed.
                if(hasActiveCellId && registeredCell!=null){
                    if(seenCells.containsKey(registeredCell)==false){
                        cellList.add(0,registeredCell);
                        seenCells.put(registeredCell,registeredCell);
                    }
                }

                cursor.close();
            }

            notifyDataSetChanged();
            fragment.stateChangeListener.onStateChanged(fragment.isListEmpty());
        }
    }

    @Override
    public int getCount() {
        synchronized (this) {
            return cellList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (this) {
            return cellList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (this) {
            // The id is the identity's string hash, so a cell keeps its id when a reload moves its
            // position.
            return cellList.get(position).hashCode();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //actually our own view
        View currentView = inflater.inflate(R.layout.configured_network_row,viewGroup,false);

        ImageView indicatorWifi = (ImageView)currentView.findViewById(R.id.wifi_location_indicator);
        indicatorWifi.setVisibility(View.GONE);
        ImageView indicatorWifiType = (ImageView)currentView.findViewById(R.id.wifi_type);
        indicatorWifiType.setVisibility(View.GONE);
        TextView textViewProvider = (TextView)currentView.findViewById(R.id.network_ssid);
        TextView textViewAbbrev   = (TextView)currentView.findViewById(R.id.network_property);
        String key = cellList.get(position);
        // Example: "gsm-310-260-1234" gives the label GSM and the text 310-260-1234; an entry must
        // contain a hyphen, or the substring start passes its end.
        String[] parts = key.split("-");
        String name = parts[0].toUpperCase();
        // The suffix is added after uppercasing, and only for an exact match with the registered
        // identity.
        if(registeredCell!=null && registeredCell.compareTo(key)==0){
            name= name+" (Registered)";
        }
        key = key.substring(parts[0].length()+1);
        textViewProvider.setText(cellList.get(position));
        textViewProvider.setText(key);
        textViewAbbrev.setText(name);

        return currentView;
    }
}
