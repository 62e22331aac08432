package com.ixvozo.toolkit.license;

/**
 * A toolkit licence. There is no licence server, so nothing in the app makes one.
 */
public interface License {

	boolean isBasicValid();

	boolean isPremiumValid();
}
