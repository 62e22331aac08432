/*
 * Plain mutable record of four string fields, each initially empty.
 */
package com.ixvozo.wifiassist.storage;

public class WifiCredentials {
    public String id="";
    public String headline="";
    public String text="";
    public String url="";

}
