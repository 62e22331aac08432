/*
 * Integer resource IDs for the launcher icon and the small and big notification icons, held as
 * compile-time constants.
 */
package com.sdk.vpn;

public final class IconResources {
	public static final int ic_launcher = 2130837612;

	public static final int ic_notify_big_location = 2130837613;
	public static final int ic_notify_big_vpn = 2130837615;

	public static final int ic_notify_small_location = 2130837619;
	public static final int ic_notify_small_vpn = 2130837620;
}
