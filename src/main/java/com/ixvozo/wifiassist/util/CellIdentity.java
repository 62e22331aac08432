/*
 * Turns a cell location into a text id, "gsm-lac-cid" for GSM or "cdma-bid-sid-nid" for CDMA. Any
 * field equal to 0, -1 or Integer.MAX_VALUE makes the id null.
 */
package com.ixvozo.wifiassist.util;

import android.annotation.SuppressLint;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public class CellIdentity {
	
	/**
	 * Treats 0, -1 and Integer.MAX_VALUE as unknown cell values.
	 */
	public static boolean isValidCellValue(int value) {
		return (value != 0) && (value != -1) && (value != Integer.MAX_VALUE);
	}
	
	@SuppressLint("NewApi")
	public static String getCellIdentity(CellLocation location) {
		String gsm_cid = null, cdma_cid = null;
		if(location instanceof GsmCellLocation) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
			int lac = gsmCellLocation.getLac();
			int cid = gsmCellLocation.getCid();
			
			if(isValidCellValue(lac) && isValidCellValue(cid)) {
				// For example, lac 1234 and cid 5678 give "gsm-1234-5678".
				gsm_cid = String.format("gsm-%d-%d", lac, cid);
			}
		}
		
		if(location instanceof CdmaCellLocation) {
			CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
			int bid = cdmaCellLocation.getBaseStationId();
	        int sid = cdmaCellLocation.getSystemId();
	        int nid = cdmaCellLocation.getNetworkId();
	        
	        if(isValidCellValue(bid) && isValidCellValue(sid) && isValidCellValue(nid)) {
	        	cdma_cid = String.format("cdma-%d-%d-%d", bid, sid, nid);
	        }
		}
		
		// The GSM and CDMA location classes are separate types, so at most one branch can produce
		// a value. The result is that value or null.
		return cdma_cid!= null?cdma_cid:gsm_cid;
	}
	
	@SuppressLint("NewApi")
	public static String getCellIdentity(TelephonyManager tmgr) {
		String cellId = null;
		CellLocation cellLocation = tmgr.getCellLocation();
		// getCellLocation can return null, and the result is then null too.
		if (cellLocation != null) {
			cellId = CellIdentity.getCellIdentity(cellLocation);
		}
		
		return cellId;
	}

}
