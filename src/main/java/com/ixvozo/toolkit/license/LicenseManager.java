package com.ixvozo.toolkit.license;

public class LicenseManager {

	/**
	 * There is no licence server, so there is never a valid licence to give: always null.
	 */
	public static License getLicense() {
		return null;
	}
}
