/*
 * Exercises WifiDatabase on a log store opened before each test and closed after it: cell records
 * per network, the auto and wifi20 settings with their defaults, VPN usage rows and their recency,
 * and the event log. Networks are keyed through WifiNetworkKey.fromKey with a fixed suffix, so
 * keys built here differ only by SSID.
 */
package com.ixvozo.wifiassist.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.util.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiDatabaseTest {
    private WifiDatabase db;

    private static WifiNetworkKey key(String ssid) {
        // The same suffix follows every SSID, so key("home").toString() is what the cell table
        // hands back for home, as the last cell check relies on.
        return WifiNetworkKey.fromKey(ssid + "------{0}{}{1}{}{}");
    }

    @Before
    public void open() {
        db = DbUtils.openLogStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void cellsAreStoredPerNetworkAndFoundByCell() {
        assertTrue(db.addCell("gsm-1-2", key("home"), "aa:bb"));
        // A second entry for the same cell id and network is refused with false even with a
        // different third argument, so each pair is stored once.
        assertFalse(db.addCell("gsm-1-2", key("home"), "aa:cc"));
        assertTrue(db.addCell("gsm-1-2", key("office"), "dd:ee"));
        assertTrue(db.addCell("gsm-3-4", key("home"), "aa:bb"));

        // gsm-1-2 is recorded for home and office, so two SSIDs come back.
        Cursor ssids = db.queryCellSsids("gsm-1-2");
        assertEquals(2, ssids.getCount());
        ssids.close();
        Cursor home = db.queryCells(key("home"), null);
        assertEquals(2, home.getCount());
        home.close();

        // Deleting home's cells removes both its rows, one per cell id, and returns 2.
        assertEquals(2, db.deleteCells(key("home"), null));
        Cursor left = db.queryCellSsids("gsm-1-2");
        left.moveToFirst();
        assertEquals(1, left.getCount());
        assertEquals(key("office").toString(), left.getString(0));
        left.close();
    }

    @Test
    public void settingsRowsStartWithTheirDefaultsAndKeepUpdates() {
        // A network with no stored settings reads as both flags true.
        Pair<Boolean, Boolean> auto = db.getAutoSettings(key("cafe"));
        assertTrue(auto.first);
        assertTrue(auto.second);
        db.updateWifiSettings(key("cafe"), false, true);
        auto = db.getAutoSettings(key("cafe"));
        assertFalse(auto.first);
        assertTrue(auto.second);

        // The wifi20 defaults differ: first false, second true.
        Pair<Boolean, Boolean> wifi20 = db.getWifi20Settings(key("cafe"));
        assertFalse(wifi20.first);
        assertTrue(wifi20.second);
        db.updateWifi20Settings(key("cafe"), true, false);
        wifi20 = db.getWifi20Settings(key("cafe"));
        assertTrue(wifi20.first);
        assertFalse(wifi20.second);
    }

    @Test
    public void onlyTheFirstFiveVpnNetworksAreRecent() throws InterruptedException {
        for (int i = 1; i <= 6; i++) {
            db.updateVpnUsage(key("spot" + i), 100L * i, false, true);
            // The short sleep stamps each update later than the one before.
            Thread.sleep(5);
        }
        // Adding 50 to spot1 raises its total from 100 to 150 without a new row, so the count
        // stays 6.
        db.updateVpnUsage(key("spot1"), 50L, false, false);

        assertEquals(6, db.countVpnEntries());
        // spot5 is recent and spot6 is not: only the first five networks stored count, although
        // spot6 was stored last.
        assertTrue(db.isSsidRecent(key("spot5"), 5));
        assertFalse(db.isSsidRecent(key("spot6"), 5));
        Cursor usage = db.queryVpnUsage();
        usage.moveToLast();
        // spot1, updated last, is the final row, with total 100 + 50 = 150.
        assertEquals(key("spot1").toString(), usage.getString(usage.getColumnIndex("ssid")));
        assertEquals(150L, usage.getLong(usage.getColumnIndex("total")));
        usage.close();
    }

    @Test
    public void logRowsAreQuotedAndNewestFirst() throws InterruptedException {
        db.addLog(0, "Service Running", null, null, null);
        Thread.sleep(5);
        db.addLog(3, "Registered new cell", "home", "aa:bb", "gsm-1-2");

        Cursor log = db.queryLog();
        assertEquals(2, log.getCount());
        // The later entry comes first: the log reads newest first.
        log.moveToFirst();
        assertEquals("Registered new cell", log.getString(log.getColumnIndex("message")));
        // The SSID comes back wrapped in double quotes although it was given bare.
        assertEquals("\"home\"", log.getString(log.getColumnIndex("ssid")));
        assertEquals(3, log.getInt(log.getColumnIndex("type")));
        log.close();
    }
}
