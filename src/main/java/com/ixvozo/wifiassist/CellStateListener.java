/*
 * Forwards telephony cell callbacks to AssistantService.registerCell, passing either the changed
 * cell info list or the new cell location, with null for the other argument. Location changes are
 * first written to the service's log database, as the new cell identity or as a no-cell message
 * when CellIdentity yields null; an exception there is printed and skips the registerCell call.
 */
package com.ixvozo.wifiassist;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.ixvozo.wifiassist.util.CellIdentity;

import java.util.List;

/**
 * Service wide listener for when the device changes its Cell Identification information
 *
 */
class CellStateListener extends PhoneStateListener {


    final AssistantService service;

    CellStateListener( AssistantService service )
    {
        this.service = service;
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        service.registerCell(cellInfo, null);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        try {
            String uniqueCellId = CellIdentity.getCellIdentity(location);
            if (uniqueCellId == null) {
                service.database.addLog(0, "Not connected to any cell", null, null, null);
            } else {
                service.database.addLog(0, String.format("Cell has changed to %s", uniqueCellId), null, null, null);
            }
            service.registerCell(null, location);
        } catch ( Exception ex ) {
            if (ex != null)
                ex.printStackTrace();
        }
    }
}
