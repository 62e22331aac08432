/*
 * Data for one VPN server as ServerList.parseServer fills it: ips is always set there, while the
 * port lists and geo stay null unless their keys appear.
 */
package com.sdk.vpn.api;

import java.util.Vector;

public class ServerInfo {
    public Vector<String> ips;
    public Vector<Integer> ports;
    public Vector<Integer> udpPorts;
    public GeoLocation geo;
}
