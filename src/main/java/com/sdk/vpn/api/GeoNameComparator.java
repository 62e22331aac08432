/*
 * Orders GeoLocation entries ascending by display name with String.compareTo, reading the
 * package-private field directly; GeoList uses it to sort its parsed list.
 */
package com.sdk.vpn.api;

import java.util.Comparator;

class GeoNameComparator implements Comparator<GeoLocation> {
    final GeoList owner;

    GeoNameComparator(GeoList owner) {
        this.owner = owner;
    }

    public int compareByName(GeoLocation aObj, GeoLocation bObj) {
        return aObj.displayName.compareTo(bObj.displayName);
    }

    @Override
    public int compare(GeoLocation aObj, GeoLocation bObj) {
        return this.compareByName(aObj, bObj);
    }
}
