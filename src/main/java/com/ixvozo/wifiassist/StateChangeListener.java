package com.ixvozo.wifiassist;

/**
 * Service state change notification interface
 *
 */
public  interface StateChangeListener {
    /**
     * ConfiguredNetworkAdapter passes whether its fragment has cells.
     */
    void onStateChanged( boolean newState);
}
