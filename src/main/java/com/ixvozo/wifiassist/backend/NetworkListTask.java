/*
 * Turns a mixed list of saved Wi-Fi configurations, scan results and stored-only entries into one
 * ranked list ready for display, and hands it to the adapter. buildList runs in the background,
 * and its steps must keep their order. addSavedNetworks fills a map keyed by SSID and by key
 * string. removeStaleNetworks then deletes stored data for any key not in that map. addScanResults
 * merges each scan into a matching saved entry or adds it as a new one, and addSavedOnly appends
 * the rest. The list is sorted with NetworkRankComparator and reaches the adapter's postResults on
 * the UI thread.
 */
package com.ixvozo.wifiassist.backend;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.ixvozo.wifiassist.adapters.NetworkListAdapter;
import com.ixvozo.wifiassist.storage.DbUtils;
import com.ixvozo.wifiassist.storage.WifiNetworkInfo;
import com.ixvozo.wifiassist.storage.WifiNetworkKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the list shown by the adapter from saved configurations, scan results and stored-only
 * entries. rank is 3 connected, 2 saved and in range, 1 scan only, 0 saved but not
 * seen. The result reaches the listener in onPostExecute.
 */
public class NetworkListTask extends AsyncTask<List, Integer, List> {

    protected final String TAG = "SortAndClassifyTask";
    protected Context context;
    protected NetworkListAdapter listener;
    protected WifiManager wifiManager;

    /**
     * Opened in the constructor and closed in buildList's finally block, so a task instance can
     * build its list only once.
     */
    public com.ixvozo.wifiassist.storage.WifiDatabase dao;

    public NetworkListTask(Context context, NetworkListAdapter listener, WifiManager wifiManager) {

        this.context = context;
        this.wifiManager = wifiManager;
        dao = DbUtils.openLogStore(context);

        this.listener = listener;
    }

    /**
     * Sets rank, security and the cells flag for each entry that has a configuration. It registers
     * the entry in map under both its SSID and its full key string, so later steps can find it
     * either way. Entries without a configuration are left for the other steps.
     */
    private void addSavedNetworks(ArrayList<WifiNetworkInfo> list, HashMap<String, WifiNetworkInfo> map, List<WifiNetworkInfo> savedNetworks) {
        int currentNetId = wifiManager.getConnectionInfo().getNetworkId();
        NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        for (WifiNetworkInfo item : savedNetworks) {
            item.selected = false;
            if (null != item.configuration) {
                WifiConfiguration config = item.configuration;
                WifiNetworkKey key = new WifiNetworkKey(config);
                item.rank = 0;
                item.cellsStored = 0;
                item.ssid = config.SSID.replace("\"", "");
                item.key = new WifiNetworkKey(config).toString();

                // Only the configuration whose networkId equals the current connection's id, while
                // Wi-Fi is connected, gets rank 3 and starts selected; all others start at rank 0.
                if (wifiNetworkInfo.isConnected() && config.networkId == currentNetId) {
                    item.rank = 3;
                    item.selected = true;

                    // cellsStored is used as a flag: 1 when the database holds cells for this
                    // network, else 0.
                    Cursor cursor = dao.queryCells(key, config.BSSID);
                    if ((null != cursor) && (cursor.getCount() > 0))
                        item.cellsStored = 1;
                    cursor.close();
                } else {
                    Cursor cursor = dao.queryCells(key, config.BSSID);
                    if ((null != cursor) && (cursor.getCount() > 0)) {
                        cursor.close();
                        item.cellsStored = 1;
                    } else {
                        cursor.close();
                        dao.getAutoSettings(key);
                        dao.getWifi20Settings(key);
                    }
                }

                // encryption
                int pmk = 1;
                // pmk drops to 0 when a non-empty pre-shared key is set, which gives Secured;
                // otherwise any non-null WEP key gives WEP Secured and no key gives Open.
                if (config.preSharedKey != null && config.preSharedKey.compareTo("") != 0) {
                    pmk = 0;
                }
                boolean flag = false;
                if (pmk != 0) {
                    for (int m = 0; m < config.wepKeys.length; m++) {
                        if (config.wepKeys[m] != null) {
                            flag = true;
                            break;
                        }
                    }
                    item.security = "Open";
                    item.secured = false;
                    if (flag) {
                        item.security = "WEP Secured";
                        item.secured = true;
                    }
                } else {
                    item.security = "Secured";
                    item.secured = true;
                }
                map.put(key.getSsid(), item);
                map.put(key.toString(), item);
                list.add(item);
            }
        }
    }

    /**
     * Appends entries with neither a scan result nor a configuration. Their key already holds a
     * key string, which fromKey turns back into a key.
     */
    private void addSavedOnly(ArrayList<WifiNetworkInfo> list, List<WifiNetworkInfo> savedNetworks) {
        // Runs last and takes only entries with neither a scan result nor a configuration; it
        // keeps their existing rank and key and only refreshes the cells flag.
        for (WifiNetworkInfo wf : savedNetworks) {
            if ((null == wf.scanResult) && (null == wf.configuration)) {
                wf.cellsStored = 0;
                Cursor cursor = dao.queryCells(WifiNetworkKey.fromKey(wf.key), null);
                if (cursor.getCount() > 0) {
                    wf.cellsStored = 1;
                } else {
                    dao.getAutoSettings(WifiNetworkKey.fromKey(wf.key));
                    dao.getWifi20Settings(WifiNetworkKey.fromKey(wf.key));
                }

                cursor.close();

                list.add(wf);
            }
        }
    }

    /**
     * Walks every stored key string and deletes the cells, settings and Wifi20 settings for each
     * one missing from map. It must run before addScanResults so that only saved configurations
     * keep their stored data. When map is empty nothing is deleted.
     */
    private void removeStaleNetworks(HashMap<String, WifiNetworkInfo> map) {

        Cursor cursor = dao.queryWifi20Ssids();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String scan = cursor.getString(0);
            if ((map.size() > 0) && !map.containsKey(scan)) {
                dao.deleteCells(WifiNetworkKey.fromKey(scan), null);
                dao.deleteWifiSettings(WifiNetworkKey.fromKey(scan));
                dao.deleteWifi20Settings(WifiNetworkKey.fromKey(scan));
            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Handles each entry that carries a scan result: the scan either merges into a saved entry
     * with the same SSID and matching security, or becomes its own rank 1 entry.
     */
    private void addScanResults(ArrayList<WifiNetworkInfo> list, HashMap<String, WifiNetworkInfo> map, List<WifiNetworkInfo> savedNetworks) {

        for (WifiNetworkInfo wf : savedNetworks) {
            if (null != wf.scanResult) {
                ScanResult sc = wf.scanResult;
                wf.rank = 1;
                wf.cellsStored = 0;
                wf.ssid = sc.SSID.replace("\"", "");
                wf.key = null;
                wf.selected = true;

                // Scans with an empty SSID are skipped after their fields are reset, so they never
                // reach the list.
                if (sc.SSID.replace("\"", "").length() == 0)
                    continue;

                // The key joins SSID and capabilities, e.g. Cafe-[WPA2-PSK-CCMP][ESS]. A later
                // scan with the same pair is skipped once that key is mapped, as are enterprise
                // (-EAP) and ad-hoc (IBSS) networks.
                String key = sc.SSID.replace("\"", "") + "-" + sc.capabilities;
                if (sc.capabilities.contains("-EAP") || sc.capabilities.contains("IBSS") || map.containsKey(key))
                    continue;
                wf.security = "Open";
                wf.secured = false;

                if (sc.capabilities.contains("WEP")) {
                    wf.security = "WEP Secured";
                    wf.secured = true;
                }

                // WPA is checked after WEP, so capabilities that list both end as Secured.
                if (sc.capabilities.contains("WPA")) {
                    wf.security = "Secured";
                    wf.secured = true;
                }

                boolean switcher = false;
                // When a saved entry has this SSID, its configuration sets the security and
                // decides whether the scan matches. A configuration that allows key management
                // NONE matches every scan without WPA-PSK or WPA2-PSK, and for PSK scans its
                // WEP-key check decides. Example: with no WEP keys, [ESS] matches and
                // [WPA2-PSK-CCMP] does not. Any other configuration matches only PSK scans.
                if (map.containsKey(sc.SSID.replace("\"", ""))) {
                    WifiNetworkInfo item = map.get(sc.SSID.replace("\"", ""));
                    WifiConfiguration config = item.configuration;

                    wf.security = "Secured";
                    wf.secured = true;

                    boolean switcher_tmp = false;
                    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                        switcher_tmp = true;
                        wf.security = "Open";
                        wf.secured = false;
                    }

                    if (switcher_tmp) {
                        boolean flag = false;
                        for (int p = 0; p < config.wepKeys.length; p++) {
                            if (config.wepKeys[p] != null) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            switcher_tmp = sc.capabilities.contains("WEP");
                        } else {
                            switcher_tmp = !(sc.capabilities.contains("WEP") || sc.capabilities.contains("WPA"));
                        }
                        flag = sc.capabilities.contains("WPA2-PSK") || sc.capabilities.contains("WPA-PSK");
                        if (!flag) {
                            switcher_tmp = true;
                        }
                    } else {
                        switcher_tmp = sc.capabilities.contains("WPA2-PSK") || sc.capabilities.contains("WPA-PSK");
                    }
                    switcher = switcher_tmp;
                }

                // A scan that does not match is added as its own entry under the SSID-capabilities
                // key. A matching scan marks the saved entry selected; a rank 0 entry also rises
                // to 2 and takes this scan, whose level the comparator then uses.
                if (!switcher) {
                    list.add(wf);
                    map.put(key, wf);
                } else {
                    WifiNetworkInfo tmpInfo = map.get(sc.SSID.replace("\"", ""));
                    if (tmpInfo.rank == 0) {
                        tmpInfo.rank = 2;
                        tmpInfo.scanResult = wf.scanResult;
                    }
                    tmpInfo.selected = true;
                }
            }
        }
    }

    /**
     * Expects the entries in params[0]. If any step throws a RuntimeException, it is printed and
     * the list built so far is returned unsorted.
     */
    protected List buildList(List<WifiNetworkInfo>... params) {
        ArrayList<WifiNetworkInfo> list = new ArrayList<>();
        try {
            List<WifiNetworkInfo> savedNetworks;
            HashMap<String, WifiNetworkInfo> map;
            map = new HashMap<>();
            savedNetworks = params[0];
            addSavedNetworks(list, map, savedNetworks);
            removeStaleNetworks(map);
            addScanResults(list, map, savedNetworks);
            addSavedOnly(list, savedNetworks);

            Collections.sort(list, new NetworkRankComparator(NetworkListTask.this));
        } catch (RuntimeException re) {
            re.printStackTrace();
        } finally {
            dao.close();
        }
        return list;
    }

    protected void deliverResult(List result) {
        super.onPostExecute(result);
        this.listener.postResults(result);
    }

    @Override
    protected List doInBackground(List... params) {
        return buildList(params);
    }

    @Override
    protected void onPostExecute(List result) {
        deliverResult(result);
    }
}
