/*
 * Holds one device report; platform is preset, the other fields stay null until assigned.
 */
package com.ixvozo.toolkit.zen.pojo;

public class DeviceReportsWrapper
{
	private static final String PLATFORM = "android";

	public String platform = PLATFORM;
	public String hw_id;
	public Object[] apps;
	public SharedData shared_data;
}
