/*
 * Two integer resource IDs, named for contents and URLs, held as constants.
 */
package com.sdk.vpn;

public final class NcsiResources {
	public static final int ncsi_resource_contents = 2131427329;
	public static final int ncsi_resource_urls = 2131427328;
}
