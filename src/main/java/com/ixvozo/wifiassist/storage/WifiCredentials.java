package com.ixvozo.wifiassist.storage;

/**
 * Fields start as empty strings rather than null.
 */
public class WifiCredentials {
    public String ssid="";
    public String bssid="";
    public String password="";
    public String cellId="";

}
