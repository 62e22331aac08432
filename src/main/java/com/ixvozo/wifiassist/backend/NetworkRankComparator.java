/*
 * Orders network entries by rank, highest first. Within ranks 2 and 1 the stronger signal level
 * comes first, and within any other rank entries follow SSID string order.
 */
package com.ixvozo.wifiassist.backend;

import com.ixvozo.wifiassist.storage.WifiNetworkInfo;

import java.util.Comparator;

class NetworkRankComparator implements Comparator<WifiNetworkInfo> {
    final NetworkListTask owner;

    NetworkRankComparator(NetworkListTask networkListTask) {
        owner = networkListTask;
    }

    /**
     * Returns a negative value when from sorts first. Example: ranks 3 and 2 give -1. Two rank-1
     * entries with levels -50 and -70 give Integer.compare(-70, -50) = -1, so the -50 entry comes
     * first.
     */
    public int compareEntries(WifiNetworkInfo from,
                              WifiNetworkInfo in) {
        int order = 0;
        if (from.rank < in.rank)
            order = 1;
        else if (from.rank > in.rank)
            order = -1;
        if (order == 0) {
            if (from.rank == 2 || from.rank == 1) {
                return Integer.compare(in.scanResult.level, from.scanResult.level);
            }
            return from.ssid.compareTo(in.ssid);
        } else {
            return order;
        }
    }

    @Override
    public int compare(WifiNetworkInfo first, WifiNetworkInfo second) {
        return compareEntries(first, second);
    }
}
