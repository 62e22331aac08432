/*
 * Adapter data-set observer that, on each onChanged, asks its UpgradeFragment to redraw the
 * hotspot counter button.
 */
package com.ixvozo.wifiassist.fragments;

import android.database.DataSetObserver;

class AdapterRefreshObserver extends DataSetObserver{
    
    public final UpgradeFragment upgradeHandler;

    AdapterRefreshObserver(UpgradeFragment fragment){
        upgradeHandler = fragment;
    }
    @Override
    public void onChanged() {
        upgradeHandler.updateHotspotButton();
    }
    
}
