/*
 * Defines the SQLite schema of the wifi_assists database at version 8, and builds or upgrades it.
 * Each table's create statement is kept in a field, so onCreate and onUpgrade share the same text.
 * onCreate builds all seven tables. onUpgrade drops and recreates groups of tables according to
 * the old version, which discards their rows, and then rewrites the SSIDs in wifi_cells that begin
 * with a quote.
 */
package com.ixvozo.wifiassist.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WifiAssistOpenHelper extends SQLiteOpenHelper {
	/**
	 * Under SQLite's affinity rules the declared type long gives the ts column NUMERIC affinity,
	 * so whole numbers are still stored as integers.
	 */
	private final String wifiCellsSql = String.format(
			"create table %s (%s integer primary key not null unique, %s varchar(256), %s varchar(256), %s varchar(256), %s long);",
			"wifi_cells", "_id",
			"ssid", "bssid",
			"cellid", "ts");
	private final String wifiSettingsSql = String.format(
			"create table %s (%s integer primary key not null unique, %s varchar(256), %s varchar(256), %s integer, %s integer);",
			"wifi_settings", "_id",
			"ssid", "bssid",
			"auto_on", "auto_off");
	private final String logSql = String
			.format("create table %s (%s integer primary key not null unique, %s varchar(256), %s varchar(256), %s varchar(256), %s integer, %s varchar(256), %s long);",
					"log", "_id",
					"ssid", "bssid",
					"cellid", "type",
					"message", "ts");

	private final String statsSql = String.format(
			"create table %s (%s integer primary key not null unique, %s integer, %s long, %s long);",
			"stats", "_id",
			"type", "start_ts",
			"stop_ts");

    private final String wifiVpnSql = String.format(
            "create table %s (%s integer primary key not null unique, %s varchar(256), %s long, %s long, %s long);",
            "wifi_vpn", "_id",
            "ssid", "ts",
            "last",
            "total");

    /**
     * is_trusted defaults to 0, so rows inserted without it read back as 0.
     */
    private final String wifi20SettingsSql = String.format(
            "create table %s (%s integer primary key not null unique, %s varchar(256), %s varchar(1024), %s integer, %s integer, %s long, %s integer DEFAULT 0);",
            "wifi_2_0_settings", "_id",
            "ssid", "password",
            "wifi_auto", "vpn_auto",
            "ts", "is_trusted");

	
    private final String analyticsTempSql = String.format(
		"create table %s (%s integer primary key not null unique, %s varchar(256), %s varchar(1024), %s long)",
		"analytics_temp",
		"_id", "url",
		"body",
		"ts");
    
	
	/**
	 * Passing version 8 makes SQLiteOpenHelper call onUpgrade for any existing database created at
	 * a lower version.
	 */
	WifiAssistOpenHelper(Context context) {
		super(context, "wifi_assists", null, 8);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(wifiCellsSql);
		db.execSQL(wifiSettingsSql);
		db.execSQL(logSql);
		db.execSQL(statsSql);
        db.execSQL(wifiVpnSql);
        db.execSQL(wifi20SettingsSql);
        db.execSQL(analyticsTempSql);


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks add up: a database at version 4 runs all three, while one at version 6 runs
		// only the last and recreates only wifi_vpn, wifi_2_0_settings and analytics_temp.
		if (oldVersion < 5) {
			try {
				// Dropping a table that does not exist throws, so the error is ignored and the
				// create that follows always runs.
				db.execSQL(String.format("drop table %s;",
						"wifi_cells"));
			} catch (Exception ex) {
			}
			db.execSQL(wifiCellsSql);
			try {
				db.execSQL(String.format("drop table %s;",
						"wifi_settings"));
			} catch (Exception ex) {
			}
			db.execSQL(wifiSettingsSql);
			try {
				db.execSQL(String.format("drop table %s;",
						"log"));
			} catch (Exception ex) {
			}
			db.execSQL(logSql);
		}

		if (oldVersion < 6) {
			try {
				db.execSQL(String.format("drop table %s;",
						"stats"));
			} catch (Exception ex) {
			}
			db.execSQL(statsSql);
		}

        if (oldVersion < 8) {
            try {
                db.execSQL(String.format("drop table %s;",
                        "wifi_vpn"));
            } catch (Exception ex) {
            }
            db.execSQL(wifiVpnSql);

            try {
                db.execSQL(String.format("drop table %s;",
                        "wifi_2_0_settings"));
            } catch (Exception ex) {
            }
            db.execSQL(wifi20SettingsSql);
            
            try {
                db.execSQL(String.format("drop table %s;",
                		"analytics_temp"));
            } catch (Exception ex) {
            }
            db.execSQL(analyticsTempSql);
            
        }
		// strip the quotes that older versions stored around the SSIDs
		Cursor cur = db.query("wifi_cells", new String[] {
				"_id", "ssid",
				"cellid", "ts" }, "", null,
				null, null, null);

		// This pass runs on every upgrade, whatever the old version. On a freshly recreated
		// wifi_cells, moveToFirst finds no row and the loop is skipped.
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			String curSsid = cur.getString(cur
					.getColumnIndex("ssid"));
			if (curSsid.startsWith("\"")) {
				// replace removes every quote, not only the outer ones: a stored value "Home"
				// becomes Home.
				String newSsid=curSsid.replace("\"", "");
				ContentValues cv=new ContentValues();
				cv.put("ssid", newSsid);
				String updateQuery=String.format("%s=?", "_id");
				String recId= cur.getString(cur
						.getColumnIndex("_id"));
				// The row is matched by its _id, passed as a bound argument, so only the current
				// row changes.
				db.update("wifi_cells",cv,updateQuery,new String[]{recId});
			}
			cur.moveToNext();
		}
		cur.close();
	}

}
