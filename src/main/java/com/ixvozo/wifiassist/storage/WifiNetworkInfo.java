/*
 * Plain mutable holder for one network's listing state: SSID, key, security, rank, stored cell
 * count, selection flag, and an optional configuration and scan result.
 */
package com.ixvozo.wifiassist.storage;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

public class WifiNetworkInfo {

    public boolean secured;
    public int rank;
    public int cellsStored;
    public String ssid;
    public WifiConfiguration configuration=null;
    public ScanResult scanResult=null;
    public boolean selected=false;
    public String security;
    public String key;
}
