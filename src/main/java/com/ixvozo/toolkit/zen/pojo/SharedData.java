package com.ixvozo.toolkit.zen.pojo;

/**
 * The shared_data part of a device report (DeviceReportsWrapper); nothing fills it yet.
 */
public class SharedData {
}
