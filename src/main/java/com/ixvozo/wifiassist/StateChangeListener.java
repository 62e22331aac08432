package com.ixvozo.wifiassist;

/**
 * Service state change notification interface
 *
 */
public  interface StateChangeListener {
    /**
     * ConfiguredNetworkAdapter passes whether its fragment has no cells.
     */
    void onStateChanged( boolean newState);
}
