package com.ixvozo.toolkit.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Properties;

/**
 * The app's configuration that the toolkit service is configured with (ActivityEventLogger.onConfigure).
 */
public class ToolkitConfig {

	public static final Properties appConfig = new Properties();

	/**
	 * Reads the app's package name and version; throws when the package is not installed.
	 */
	public static void init(Context context) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		appConfig.setProperty("packageName", info.packageName);
		appConfig.setProperty("versionName", String.valueOf(info.versionName));
		appConfig.setProperty("versionCode", String.valueOf(info.versionCode));
	}
}
