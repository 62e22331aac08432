/*
 * Keeps an Apache BasicCookieStore mirrored in the private SharedPreferences file "CookiesList",
 * as a single application-wide instance. The constructor loads the saved cookies, and each
 * override that changes the store calls the parent first and then saveCookies, which rewrites the
 * whole file from getCookies(). Only cookies with an expiry date are written, so session cookies
 * last only as long as the instance does.
 */
package com.sdk.vpn.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class PersistentCookieStore extends BasicCookieStore {
    private Context context;
    private static PersistentCookieStore instance;

    private PersistentCookieStore(Context context) {
        this.context = context;
        this.loadCookies();
    }

    /**
     * Keeps the application context rather than the caller's, since the static instance outlives
     * any Activity passed in.
     */
    public static PersistentCookieStore getInstance(Context context) {
        if(PersistentCookieStore.instance == null) {
            PersistentCookieStore.instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return PersistentCookieStore.instance;
    }

    public synchronized void saveCookies() {
        SharedPreferences prefs = context.getSharedPreferences("CookiesList",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing first drops the entries of cookies removed since the last save, because the
        // file is rebuilt from scratch each time.
        editor.clear();

        List<Cookie> cookies = getCookies();

        StringBuilder builder = new StringBuilder();
        for(Cookie cook : cookies) {
            if(cook.getExpiryDate() == null)
                continue;

            // Each cookie takes four keys built from its name, for example "sid_val",
            // "sid_domain", "sid_path" and "sid_date", the last holding the expiry in epoch
            // milliseconds.
            editor.putString(cook.getName() + "_val", cook.getValue())
                  .putString(cook.getName() + "_domain", cook.getDomain())
                  .putString(cook.getName() + "_path", cook.getPath())
                  .putLong(cook.getName() + "_date", cook.getExpiryDate().getTime());

            builder.append(cook.getName() + ";");
        }

        editor.putString("CookiesNames", builder.toString());
        // apply updates the in-memory preferences now and writes to disk in the background.
        editor.apply();
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        super.addCookie(cookie);
        saveCookies();
    }

    @Override
    public synchronized void addCookies(Cookie[] cookies) {
        super.addCookies(cookies);
        saveCookies();
    }

    public synchronized void loadCookies() {
        SharedPreferences prefs = context.getSharedPreferences("CookiesList",
                Context.MODE_PRIVATE);

        // With nothing saved the string is empty, so splitting gives one empty name whose "_val"
        // lookup returns null, and nothing is added.
        String[] names = prefs.getString("CookiesNames", "").split(";");

        for(String name : names) {
            String value = prefs.getString(name + "_val", null);
            String domain = prefs.getString(name + "_domain", null);
            String path = prefs.getString(name + "_path", null);
            long expTime = prefs.getLong(name + "_date", 0L);

            if(value != null) {

                Date expDate = null;
                if (expTime != 0L)
                    expDate = new Date(expTime);

                BasicClientCookie cookie = new BasicClientCookie(name, value);
                cookie.setExpiryDate(expDate);
                cookie.setPath(path);
                cookie.setDomain(domain);
                // Calls the parent directly so that loading does not run saveCookies once for each
                // restored cookie.
                super.addCookie(cookie);
            }
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
        saveCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean bRet = super.clearExpired(date);
        saveCookies();
        return bRet;
    }
}
