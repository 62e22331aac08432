package com.sdk.vpn.connection;

/**
 * States of the VPN connection.
 */
public enum ConnectionState {
    /**
     * Values sent to onState. HOTSPOT and NONETWORK end the attempt without connecting.
     */
    CONNECTING
    ,CONNECTED
    ,CONNECTIONFAILED
    ,NOTCONNECTED
    ,NONETWORK
    ,HOTSPOT
}
