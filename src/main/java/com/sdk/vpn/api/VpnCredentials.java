/*
 * Keeps one process-wide session that holds the device credentials, the selected country code, the
 * last geo list and discover reply, and the source geo. load builds it from shared preferences
 * once and caches it under defaultKey; save writes the stored fields back. ServerListLoader reads
 * and updates the session around each request.
 */
package com.sdk.vpn.api;

import android.content.Context;

import de.blinkt.openvpn.ProfileManager;

import java.util.HashMap;
import java.util.Iterator;

public class VpnCredentials {
    /**
     * load only ever fills the defaultKey entry, so every caller gets the same instance.
     */
    protected static HashMap<String, VpnCredentials> sessions = new HashMap<String, VpnCredentials>();
    protected static String defaultKey = "default";
    protected HashMap extras;
    protected String subscriberId;
    protected String email;
    protected String devicePassword;
    protected String deviceId;
    protected ServerList discoverResponse;
    protected GeoList geoList;
    protected String sourceGeo;
    protected String selectedCountryCode;
    protected boolean cleared;
    protected ProfileManager profileManager;

    protected VpnCredentials() {
        cleared = false;
        profileManager = null;
        extras = new HashMap();
    }

    /**
     * The first call reads the prefs file named from defaultKey, using null for both device
     * values, an empty string for subscriberid and auto for selectedcc when a key is absent. Later
     * calls return the cached object and ignore context.
     */
    public static VpnCredentials load(Context context) {
        VpnCredentials session;

        if (defaultKey == null || !sessions.containsKey(defaultKey)) {
            session = new VpnCredentials();
            session.profileManager = ProfileManager.getInstance(context);
            android.content.SharedPreferences sp = context.getApplicationContext().getSharedPreferences(HashUtil.prefsFileName(defaultKey), Context.MODE_PRIVATE);
            // email holds defaultKey, so save writes to the same prefs file that load reads.
            session.email = defaultKey;
            session.deviceId = sp.getString("device_id", null);
            session.devicePassword = sp.getString("device_password", null);
            session.subscriberId = sp.getString("subscriberid", "");
            session.selectedCountryCode = sp.getString("selectedcc", "auto");
            sessions.put(defaultKey, session);

        } else {
            session = sessions.get(defaultKey);
        }

        return session;
    }

    /**
     * Returns the first geo whose key equals selectedCountryCode. With no list or no match, it
     * returns the geo of the first server in a successful discover reply when returnBestIfNotFound
     * is true, and null otherwise.
     */
    public GeoLocation findSelectedCountry(boolean returnBestIfNotFound) {
        GeoLocation gl = null;
        Iterator<GeoLocation> iterator;

        search:
        do {
            if (geoList == null || geoList.getGeos() == null) {
                break;
            }

            iterator = geoList.getGeos().iterator();

            do {
                if (!iterator.hasNext()) {
                    break search;
                }

                gl = iterator.next();
            } while (!gl.getKey().equals(selectedCountryCode));

            return gl;

        } while (true);

        if (returnBestIfNotFound) {
            if (discoverResponse != null && discoverResponse.isSuccess()) {
                return discoverResponse.getServers().get(0).geo;
            }
        }

        return null;
    }

    public String getSelectedCountryCode() {
        GeoLocation gl = findSelectedCountry(false);

        if (gl != null) {
            return gl.getKey();
        } else {
            return "auto";
        }
    }

    public void setDeviceCredentials(DeviceResponse resp) {
        deviceId = resp.getDeviceId();
        devicePassword = resp.getDevicePassword();
    }

    public void setDiscoverResponse(ServerList discover) {
        discoverResponse = discover;
    }

    public void setGeoList(GeoList geolist) {
        geoList = geolist;
    }

    public void setSelectedCountryCode(String selectedcc) {
        selectedCountryCode = selectedcc;
    }

    public GeoList getGeoList() {
        return geoList;
    }

    /**
     * Writes five fields with apply, which updates the in-memory prefs at once and the disk later.
     * sourceGeo, the geo data and cleared are not written, so a new process starts without them.
     */
    public void save(Context context) {
        android.content.SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences(HashUtil.prefsFileName(email), Context.MODE_PRIVATE).edit();
        edit.putString("email", email);
        edit.putString("device_id", deviceId);
        edit.putString("device_password", devicePassword);
        edit.putString("subscriberid", subscriberId);
        edit.putString("selectedcc", selectedCountryCode);
        edit.apply();
    }

    public void setSourceGeo(String sourcegeo) {
        // Only the first reported source geo is kept
        if (sourceGeo == null) {
            sourceGeo = sourcegeo;
        }
    }

    public void setCleared(boolean flag) {
        cleared = flag;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * Clears cookies and sets the password to an empty string, not null, then saves; deviceId is
     * kept.
     */
    public void clearSession(Context context) {
        PersistentCookieStore.getInstance(context).clear();
        devicePassword = "";
        setCleared(true);
        save(context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns null for a null device ID instead of hashing it.
     */
    public String getHashedDeviceId() {
        String did = getDeviceId();
        if (did == null) {
            return null;
        } else {
            return HashUtil.hash(did);
        }
    }

    public String getSourceGeo() {
        return sourceGeo;
    }
}
