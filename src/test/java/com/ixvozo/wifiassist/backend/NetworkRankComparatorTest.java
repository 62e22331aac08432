/*
 * Checks NetworkRankComparator on entries of equal rank: a stronger, less negative scan level
 * sorts first, and equal levels compare as 0 in both orders and against the same entry, as a
 * consistent Comparator must.
 */
package com.ixvozo.wifiassist.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;

import com.ixvozo.wifiassist.storage.WifiNetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order of the network list: rank first, then the scan level within ranks 1 and 2. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRankComparatorTest {

    private static WifiNetworkInfo entry(int rank, String ssid, int level) {
        WifiNetworkInfo n = new WifiNetworkInfo();
        n.rank = rank;
        n.ssid = ssid;
        n.scanResult = new ScanResult();
        n.scanResult.level = level;
        return n;
    }

    @Test
    public void strongerSignalFirstAndEqualSignalsCompareEqualEitherWay() {
        // Built with null; the entries alone carry what these comparisons use.
        NetworkRankComparator order = new NetworkRankComparator(null);
        WifiNetworkInfo gym = entry(2, "Gym", -60);
        WifiNetworkInfo cafe = entry(2, "Cafe", -60);
        // -40 is a stronger level than -70, so Park sorts before Library and the reversed call
        // gives the opposite sign.
        assertTrue(order.compare(entry(1, "Park", -40), entry(1, "Library", -70)) < 0);
        assertTrue(order.compare(entry(1, "Library", -70), entry(1, "Park", -40)) > 0);
        assertEquals(0, order.compare(gym, cafe));
        assertEquals(0, order.compare(cafe, gym));
        assertEquals(0, order.compare(gym, gym));
    }
}
