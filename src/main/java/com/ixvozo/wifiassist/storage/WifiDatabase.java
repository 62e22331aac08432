/*
 * Stores and queries Wi-Fi data in a caller-supplied SQLite database: cell IDs seen per network
 * key, per-network settings rows, VPN usage totals, a pruned event log, usage intervals in a stats
 * table, and a queue of pending analytics requests. Network-specific rows are keyed by
 * WifiNetworkKey.toString(), so the same key string must be used when writing and reading. Both
 * settings getters insert a default row when none exists, which gives the update-only setters a
 * row to change. isSsidRecent and updateVpnUsage lock on this instance; the other methods,
 * including the remaining wifi_vpn ones, do not.
 */
package com.ixvozo.wifiassist.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import java.util.Calendar;
import java.util.TimeZone;

public class WifiDatabase {
    /**
     * The only state of the class; after close() it is null, and only getAutoSettings,
     * getWifi20Settings and queryCells check for that before use.
     */
    public SQLiteDatabase db = null;

    // one week before now
    public static long getCutoffTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // addLog and getUsageSince compute the same one-week window inline instead of calling this
        // method.
        return calendar.getTimeInMillis() - DateUtils.WEEK_IN_MILLIS;
    }

    /**
     * Records that the network key was seen on cellid and returns true only when a new row was
     * inserted. Duplicate detection looks at cellid and ssid only, so the same pair seen with
     * another bssid is not stored again and returns false.
     */
    public boolean addCell(String cellid, WifiNetworkKey key, String bssid) {
        boolean added = false;
        long insertedId = -1;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long now = calendar.getTimeInMillis();
        ContentValues values = new ContentValues();
        values.put("ssid", key.toString());
        values.put("bssid", bssid);
        values.put("cellid", cellid);
        values.put("ts", now);

        db.beginTransaction();
        try {
            Cursor c = db.query(true, "wifi_cells",
                    new String[]{"_id", "ssid", "cellid", "ts"},
                    String.format("%s=? and %s=?", "cellid", "ssid"),
                    new String[]{cellid, key.toString()},
                    null, null, String.format("%s desc", "ts"), null);
            if (c.getCount() == 0) {
                insertedId = db.insertOrThrow("wifi_cells", null, values);
                added = insertedId != -1;
            } else {
                added = false;
            }


            c.close();

            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Reads up to maxEntries wifi_vpn rows in ascending ts order, using maxEntries as the SQL
     * LIMIT, so the rows with the smallest ts are scanned. Returns true if any of them has this
     * key's string in ssid. With no rows the loop never runs and the result is false.
     */
    public boolean isSsidRecent(WifiNetworkKey key, int maxEntries) {
        boolean recent = false;
        
        // Locks on this instance, as updateVpnUsage does, so this scan does not interleave with an
        // update made through the same object.
        synchronized (this) {
            Cursor c = null;
            try {
                c = db.query(true, "wifi_vpn", new String[]{"_id", "ssid", "ts", "last", "total"},
                        "", null, null, null, String.format("%s asc", "ts"), Integer.toString(maxEntries));
                c.moveToFirst();
                int ssidIndex = c.getColumnIndex("ssid");
                while (!c.isAfterLast()) {
                    String ssid = c.getString(ssidIndex);
                    if (ssid.compareTo(key.toString()) == 0) {
                        recent = true;
                        break;
                    }

                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }

        return recent;
    }

    /**
     * Queues one request with its creation time, to be read back by countAnalyticsTemp and
     * popAnalyticsEntry.
     */
    public void addAnalyticsTemp(String url, String body, long createdTime) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("body", body);
        values.put("ts", createdTime);

        db.insert("analytics_temp", null, values);
    }

    /**
     * Returns the number of queued analytics rows, or -1 if the query throws, so an error can be
     * told apart from an empty queue (0).
     */
    public int countAnalyticsTemp() {
        int count = -1;
        try {
            Cursor entries = db.query(true, "analytics_temp",
                    new String[]{"_id", "url", "body", "ts"},
                    "", null,
                    null, null, null, null);
            count = entries.getCount();
            entries.close();
        } catch (SQLiteException sqle) {
            sqle.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return count;
    }

    /**
     * Removes and returns one queued entry. It reads the first row the unordered query yields and
     * then deletes that row by its _id. Returns null when the table is empty.
     */
    public AnalyticsEntry popAnalyticsEntry() {
        AnalyticsEntry entry = null;
        Cursor entries = db.query(true, "analytics_temp",
                new String[]{"_id", "url", "body", "ts"},
                "", null,
                null, null, null, null);
        entries.moveToFirst();
        if (entries.getCount() > 0) {
            entry = new AnalyticsEntry(
                    entries.getString(entries.getColumnIndex("url")),
                    entries.getString(entries.getColumnIndex("body")),
                    entries.getLong(entries.getColumnIndex("ts"))
            );

            // The _id is read from the same cursor row the entry was built from, so exactly that
            // row is removed.
            db.delete("analytics_temp",
                    String.format("%s=?", "_id"),
                    new String[]{entries.getString(entries.getColumnIndex("_id"))});
        }
        entries.close();
        return entry;
    }

    /**
     * Counts all wifi_vpn rows. The cursor is still closed in finally, even though the count is
     * returned from inside try.
     */
    public int countVpnEntries() {
        Cursor totalVpnUsage = null;
        try {
            totalVpnUsage = db.query(true, "wifi_vpn",
                    new String[]{"_id", "ssid", "ts", "last", "total"},
                    "", null, null, null, String.format("%s asc", "ts"), null);
            return totalVpnUsage.getCount();
        } finally {
            if (totalVpnUsage != null) {
                totalVpnUsage.close();
            }
        }
    }

    /**
     * Sets total to 0 on every wifi_vpn row with one update per row by _id, and returns how many
     * rows were visited. last and ts are left unchanged.
     */
    public int resetVpnTotals() {
        int numberFixed = 0;
        Cursor totalVpnUsage = null;
        try {
            totalVpnUsage = db.query(true, "wifi_vpn",
                    new String[]{"_id", "ssid", "ts", "last", "total"},
                    "", null, null, null, String.format("%s asc", "ts"), null);

            ContentValues cvTotalUpdate = new ContentValues();
            cvTotalUpdate.put("total", 0);

            for(totalVpnUsage.moveToFirst() ; ! totalVpnUsage.isAfterLast() ; totalVpnUsage.moveToNext()) {
               db.update("wifi_vpn", cvTotalUpdate, String.format("%s=?", "_id"),
                    new String[]{String.valueOf(totalVpnUsage.getLong(totalVpnUsage.getColumnIndex("_id")))});
                numberFixed++;
            }
        } finally {
            if (totalVpnUsage != null) {
                totalVpnUsage.close();
            }
        }

        return numberFixed;
    }

    /**
     * Wraps an already opened database; close() later closes this same handle.
     */
    public WifiDatabase(SQLiteDatabase exdb) {
        super();

        db = exdb;

    }

    /**
     * A second call finds db null and does nothing.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }

    }

    /**
     * Changes only an existing wifi_settings row for this key. If getAutoSettings has not yet
     * inserted one, the update matches no rows and nothing is stored. Null Boolean arguments throw
     * when unboxed.
     */
    public void updateWifiSettings(WifiNetworkKey key, Boolean autoOn, Boolean autoOff) {

        ContentValues cv = new ContentValues();
        cv.put("ssid", key.toString());
        cv.put("bssid", "");
        cv.put("auto_on", (autoOn ? 1 : 0));
        cv.put("auto_off", (autoOff ? 1 : 0));
        db.update("wifi_settings", cv, String.format("%s=?", "ssid"), new String[]{key.toString()});

    }
    // returns (auto_on, auto_off); inserts default settings when none are stored
    public Pair<Boolean, Boolean> getAutoSettings(WifiNetworkKey key) {
        Cursor cursor;
        Pair<Boolean, Boolean> result = new Pair<>(true, true);
        // When the database is closed, the default (true, true) is returned without touching
        // storage.
        if (db != null) {
            cursor = db.query(true, "wifi_settings",
                    new String[]{"_id", "ssid", "bssid", "auto_on", "auto_off"},
                    String.format("%s=?", "ssid"),
                    new String[]{key.toString()}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Columns 3 and 4 are auto_on and auto_off by their position in the projection
                // above, so reordering that array changes which values are read. Only a stored 1
                // counts as true.
                result = new Pair<>(cursor.getInt(3) == 1, cursor.getInt(4) == 1);
            } else {
                // First request for this key: store auto_on=1 and auto_off=1, which matches the
                // (true, true) being returned, so later updateWifiSettings calls have a row to
                // change.
                ContentValues initialValues = new ContentValues();
                initialValues.put("ssid", key.toString());
                initialValues.put("bssid", "");
                initialValues.put("auto_on", 1);
                initialValues.put("auto_off", 1);

                db.insert("wifi_settings", null, initialValues);

            }
            cursor.close();
        }

        return result;
    }

    /**
     * Removes the settings rows for this key and returns how many were deleted. A later
     * getAutoSettings call recreates the defaults.
     */
    public int deleteWifiSettings(WifiNetworkKey key) {
        String where = String.format("%s=?", "ssid");
        String[] args = new String[]{
                key.toString()};
        return db.delete("wifi_settings", where, args);
    }

    /**
     * A null bssid deletes every cell row for the key; otherwise only rows with that bssid are
     * deleted. Returns the number of rows deleted.
     */
    public int deleteCells(WifiNetworkKey key, String bssid) {
        String where;
        String[] args;
        if (bssid == null) {
            where = String.format("%s=?", "ssid");
            args = new String[]{
                    key.toString()};
        } else {
            where = String.format("%s=? and %s=?", "ssid", "bssid");
            args = new String[]{
                    key.toString(), bssid};
        }
        return db.delete("wifi_cells", where, args);
    }

    /**
     * Returns the cell rows for the key, newest first, or null when the database is closed. A null
     * bssid or the literal "any" matches every bssid. The caller must close the returned cursor.
     */
    public Cursor queryCells(WifiNetworkKey key, String bssid) {
        Cursor cells = null;
        if (db != null) {
            String where;
            String[] args;
            if (bssid == null || bssid.compareTo("any") == 0) {
                where = String.format("%s=?", "ssid");
                args = new String[]{
                        key.toString()
                };
            } else {
                where = String.format("%s=? and %s=?", "ssid", "bssid");

                args = new String[]{
                        key.toString(), bssid
                };
            }

            cells = db.query(true, "wifi_cells",
                    new String[]{"_id", "cellid", "ts"},
                    where,
                    args, null, null,
                    String.format("%s desc", "ts"), null);

        }
        return cells;
    }

    /**
     * Lists the ssid keys recorded for one cell, newest first. The query is distinct over a single
     * column, so each key appears once.
     */
    public Cursor queryCellSsids(String cellId) {
        return db.query(true, "wifi_cells",
                new String[]{"ssid"},
                String.format("%s=?", "cellid"),
                new String[]{cellId}, null, null,
                String.format("%s desc", "ts"), null);
    }

    /**
     * Returns every log row, newest first. Entries older than a week have already been removed by
     * addLog.
     */
    public Cursor queryLog() {
        return db.query(true, "log",
                new String[]{"_id", "ssid", "bssid", "cellid", "message", "type", "ts"},

                "", null,
                null, null,
                String.format("%s desc", "ts"), null);
    }

    /**
     * Appends a log row stamped with now, then deletes log rows older than one week, so the table
     * is pruned on each write. An ssid without a leading quote is wrapped in quotes, e.g. Home
     * becomes "Home", unlike the unquoted key strings WifiNetworkKey builds for the other tables.
     * A null ssid is stored as null.
     */
    public void addLog(int type, String message, String ssid, String bssid, String cellid) {
        if (ssid != null && ssid.startsWith("\"") == false) {
            ssid = String.format("\"%s\"", ssid);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long now = calendar.getTimeInMillis();

        ContentValues cv = new ContentValues();
        cv.put("ssid", ssid);
        cv.put("bssid", bssid);
        cv.put("cellid", cellid);
        cv.put("type", type);
        cv.put("message", message);
        cv.put("ts", now);


        db.insert("log", null, cv);

        //delete entries older than one week
        long  oldTs = calendar.getTimeInMillis() - DateUtils.WEEK_IN_MILLIS;
        String where = String.format("%s < ?", "ts");
        db.delete("log", where, new String[]{String.valueOf(oldTs)});

    }

    /**
     * Sums milliseconds of stats rows whose type equals the given type and whose stop_ts is after
     * timeTill.
     */
    public long  getUsageSince(int type, long timeTill) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long now = calendar.getTimeInMillis();
        long startTimeStamp = now - DateUtils.WEEK_IN_MILLIS;
        // Before summing, stats rows that stopped more than a week ago are deleted, so this read
        // also prunes the table.
        String where = String.format("%s < ?", "stop_ts");
        db.delete("stats", where, new String[]{String.valueOf(startTimeStamp)});


        Cursor cursor = db.query(true, "stats",
                new String[]{"_id", "type", "start_ts", "stop_ts"},
                String.format("(%s=?) and (%s > ?)", "type", "stop_ts"),
                new String[]{String.valueOf(type), String.valueOf(timeTill)}, null, null,
                String.format("%s desc", "start_ts"), null);

        double totalTimeHours = 0;

        long totalTimeMilli = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each row is clipped at timeTill. A row that started after timeTill adds stop_ts
            // minus start_ts; otherwise only the part after timeTill counts. For example, with
            // timeTill 3000, a row from 1000 to 5000 adds 2000 and a row from 4000 to 5000 adds
            // 1000.
            if (cursor.getLong(3) > timeTill) {

                if (cursor.getLong(2) > timeTill && cursor.getLong(3) > timeTill) {
                    double hours = ((double) (cursor.getLong(3) - cursor.getLong(2))) / (1000) / 3600;

                    totalTimeHours += hours;
                } else {


                    double hours = ((double) (cursor.getLong(3) - timeTill)) / (1000) / 3600;

                    totalTimeHours += hours;
                }
               




                double total_till_now = ((double) totalTimeMilli) / (1000) / 3600;


                if (cursor.getLong(2) > timeTill) {
                    totalTimeMilli += cursor.getLong(3) - cursor.getLong(2);
                } else {

                    totalTimeMilli += cursor.getLong(3) - timeTill;

                }
            }


            cursor.moveToNext();
        }

        cursor.close();

        return totalTimeMilli;

    }

    /**
     * Removes the wifi_2_0_settings rows for the key and returns how many were deleted.
     */
    public int deleteWifi20Settings(WifiNetworkKey key) {
        String where;
        String[] args;
        where = String.format("%s=?", "ssid");
        args = new String[]{
                key.toString()};

        return db.delete("wifi_2_0_settings", where, args);
    }

    /**
     * Only updates an existing wifi_2_0_settings row, such as the default one getWifi20Settings
     * inserts. With no row, nothing is stored.
     */
    public void setTrusted(WifiNetworkKey key, int trusted) {
        ContentValues cv = new ContentValues();
        cv.put("ssid", key.toString());
        cv.put("is_trusted", trusted);

        db.update("wifi_2_0_settings", cv, String.format("%s=?", "ssid"), new String[]{key.toString()});


    }

    /**
     * Returns each ssid key in wifi_2_0_settings once. The empty order clause requests no
     * particular order.
     */
    public Cursor queryWifi20Ssids() {
        return db.query(true, "wifi_2_0_settings",
                new String[]{"ssid"}, "",
                null, null, null,
                "", null);
    }

    /**
     * Update-only, like setTrusted. The arguments come in the order vpn_auto then wifi_auto, which
     * is also the order of the pair getWifi20Settings returns.
     */
    public void updateWifi20Settings(WifiNetworkKey key, Boolean vpn_auto, Boolean wifi_auto) {

        ContentValues cv = new ContentValues();
        cv.put("ssid", key.toString());
        cv.put("vpn_auto", (vpn_auto ? 1 : 0));
        cv.put("wifi_auto", (wifi_auto ? 1 : 0));
        db.update("wifi_2_0_settings", cv, String.format("%s=?", "ssid"), new String[]{key.toString()});

    }

    /**
     * Returns (vpn_auto, wifi_auto) for the key, reading the columns by name. When no row exists
     * it inserts vpn_auto=0 and wifi_auto=1 and returns the matching (false, true). A closed
     * database also yields (false, true) without writing.
     */
    public Pair<Boolean, Boolean> getWifi20Settings(WifiNetworkKey key) {
        Cursor cursor;
        Pair<Boolean, Boolean> result = new Pair<>(false, true);
        if (db != null) {
            cursor = db.query(true, "wifi_2_0_settings",
                    new String[]{"_id", "ssid", "password", "wifi_auto", "vpn_auto", "ts"},
                    String.format("%s=?", "ssid"),
                    new String[]{key.toString()}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new Pair<>(
                        cursor.getInt(cursor.getColumnIndex("vpn_auto")) == 1,
                        cursor.getInt(cursor.getColumnIndex("wifi_auto")) == 1
                );
            } else {
                ContentValues initialValues = new ContentValues();
                initialValues.put("ssid", key.toString());
                initialValues.put("vpn_auto", 0);
                initialValues.put("wifi_auto", 1);

                db.insert("wifi_2_0_settings", null, initialValues);

            }
            cursor.close();
        }

        return result;
    }

    /**
     * Creates or updates the wifi_vpn row for the key. A new row starts with last and total both
     * set to lastUpdate and ts set to DbUtils.currentTimeMillis(). An existing row gets
     * last=lastUpdate, and total is increased by lastUpdate, or replaced by it when totalReset is
     * true; its ts is kept. For example, a total of 300 with lastUpdate 50 becomes 350, or 50 on
     * reset. A null key does nothing.
     */
    public void updateVpnUsage(WifiNetworkKey key, long lastUpdate, boolean totalReset, boolean recentCreation) {
        if (key == null)
            return;

        synchronized (this) {
            // If anything throws, endTransaction runs without setTransactionSuccessful, so the
            // change is rolled back and the exception reaches the caller.
            db.beginTransaction();
            try {
                Cursor cursor = db.query(true, "wifi_vpn",
                        new String[]{"_id", "ssid", "ts", "last", "total"},
                        String.format("%s=?", "ssid"),
                        new String[]{key.toString()}, null, null,
                        "", null);

                ContentValues initialValues = new ContentValues();
                initialValues.put("ssid", key.toString());
                if (cursor.getCount() == 0) {

                    initialValues.put("last", lastUpdate);
                    initialValues.put("total", lastUpdate);
                    if (recentCreation) {
                        initialValues.put("ts", DbUtils.currentTimeMillis());
                    } else {
                        initialValues.put("ts", DbUtils.currentTimeMillis());
                    }
                    db.insert("wifi_vpn", null, initialValues);

                } else {
                    // If several rows share the ssid, only the first one returned is read and
                    // updated.
                    cursor.moveToFirst();


                    initialValues.put("last", lastUpdate);
                    if (!totalReset) {
                        initialValues.put("total", cursor.getLong(cursor.getColumnIndex("total")) + lastUpdate);
                    } else {
                        initialValues.put("total", lastUpdate);
                    }


                    db.update("wifi_vpn", initialValues, String.format("%s=?", "_id"),
                            new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))});
                }

                cursor.close();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }


    }

    /**
     * Passing 0 creates a zero-total row when the key is new. For an existing row, total stays the
     * same (plus 0) but last is reset to 0.
     */
    public void initVpnUsage(WifiNetworkKey key) {
        updateVpnUsage(key, 0L, false, true);
    }

    /**
     * Returns all VPN usage rows, newest ts first; the caller closes the cursor.
     */
    public Cursor queryVpnUsage() {
        return db.query(true, "wifi_vpn",
                new String[]{"_id", "ssid", "ts", "last", "total"},

                "", null,
                null, null,
                String.format("%s desc", "ts"), null);
    }

    /**
     * Records that a usage interval of this type is still active. If the newest row of the type
     * (by start_ts) started within 10 ms of startTs, it is treated as the same interval: its
     * stop_ts moves to now and 1 is returned. Otherwise a new row from startTs to now is inserted
     * and 0 is returned. For example, a newest start of 5000 with startTs 5005 extends that row,
     * while startTs 5020 adds a new row.
     */
    public int reportActive(int type, long startTs) {
        boolean added = false;


        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long now = calendar.getTimeInMillis();
        // Start times below this threshold are rejected with a logged error and nothing is
        // written. The return value is 0, the same as after an insert.
        if (startTs < 200000000) {
            //in 70s
            Log.e("DBWrapper", "reportActive: error time in seventies");
            return 0;
        }
       
        Cursor cursor = db.query(true, "stats",
                new String[]{"_id", "type", "start_ts", "stop_ts"},
                String.format("(%s=?)", "type"),
                new String[]{String.valueOf(type)}, null, null,
                String.format("%s desc", "start_ts"), null);

        if (cursor.getCount() > 0) {


            cursor.moveToFirst();
            long dur = Math.abs(cursor.getLong(2) - startTs);
            if (dur < 10) {
                ContentValues cv = new ContentValues();
                cv.put("stop_ts", now);

                db.update("stats", cv, String.format("(%s=?)", "_id"), new String[]{String.valueOf(cursor.getInt(0))});
                added = true;
            }

        }

        if (!added) {


            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("start_ts", startTs);
            cv.put("stop_ts", now);
            db.insert("stats", null, cv);
        }


        cursor.close();
        return added ? 1 : 0;

    }


}
