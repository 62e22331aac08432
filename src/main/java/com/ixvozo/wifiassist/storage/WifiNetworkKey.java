/*
 * Builds and parses the string that identifies a saved Wi-Fi network: the SSID with quotes
 * removed, the separator "------", then the text of the configuration's auth algorithm, group
 * cipher, key management, pairwise cipher and protocol bit sets. A key is backed either by a
 * WifiConfiguration, which builds the string on each toString call, or by a stored string passed
 * to fromKey.
 */
package com.ixvozo.wifiassist.storage;

import android.net.wifi.WifiConfiguration;

public class WifiNetworkKey {
    WifiConfiguration _wifiConfiguration=null;
    String _key;

    public WifiNetworkKey(WifiConfiguration wifi) {
        _wifiConfiguration=wifi;
    }
    protected WifiNetworkKey(String key){
        _wifiConfiguration=null;
        _key=key;
    }

    public  static String buildKey(WifiConfiguration wifi){
        return wifi.SSID.replace("\"","")+
                "------"+
                wifi.allowedAuthAlgorithms.toString()+
                wifi.allowedGroupCiphers.toString()+
                wifi.allowedKeyManagement.toString()+
                wifi.allowedPairwiseCiphers.toString()+
                wifi.allowedProtocols.toString();
    }

    /**
     * Returns the text before the first separator, so Home------{0}... gives Home.
     */
    public  static String extractSsid(String key){
        String[] split = key.split("------");
        return split[0];
    }
    public static WifiNetworkKey fromKey(String key){
        return new WifiNetworkKey(key);
    }

    public String getSsid() {
        if(_wifiConfiguration!=null)
            return _wifiConfiguration.SSID.replace("\"","");
        return extractSsid(_key);
    }

    /**
     * Gives the same string as buildKey for the same configuration.
     */
    @Override
    public String toString() {
        if(_wifiConfiguration!=null)
        return getSsid() +"------"+
                _wifiConfiguration.allowedAuthAlgorithms.toString()+
                _wifiConfiguration.allowedGroupCiphers.toString()+
                _wifiConfiguration.allowedKeyManagement.toString()+
                _wifiConfiguration.allowedPairwiseCiphers.toString()+
                _wifiConfiguration.allowedProtocols.toString();
        return _key;
    }
}
