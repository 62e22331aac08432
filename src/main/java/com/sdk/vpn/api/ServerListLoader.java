/*
 * Sends form-encoded POST requests to a VPN API and turns the JSON replies into response objects
 * plus a list of ServerError codes. getGeoList and discover build parameters from the shared
 * VpnCredentials and call sendRequest, which checks connectivity, posts through executeRequest and
 * parses with parseResponse; they then store the results in the session. The cookie store, HTTP
 * context, base URL and API key are static and shared by all instances, and configure sets the
 * last two.
 */
package com.sdk.vpn.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.JsonReader;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import com.sdk.vpn.StringResources;
import com.sdk.vpn.json.JsonResponse;

public class ServerListLoader {
    /**
     * Static, so every instance shares it; each constructor call replaces it with
     * PersistentCookieStore.getInstance(context).
     */
    protected static BasicCookieStore cookieStore;
    /**
     * Built lazily by getHttpContext and then kept, holding whichever cookie store was current
     * when it was first built.
     */
    protected static SyncBasicHttpContext httpContext;

    /**
     * Format string whose %s becomes the API method path, such as v2/geo_list; configure may
     * replace it.
     */
    protected static String baseUrl = "https://api.vpn-provider.example/%s";
    protected static String apiKey;
    public static String sharedPrefsName = "SURF_EASY_SHARED_PREFS";

    protected Context context;
    protected VpnCredentials session;
    protected String clientVersion;
    protected String androidId;

    public ServerListLoader(Context context) {
        this.context = context;
        session = VpnCredentials.load(context);
        cookieStore = PersistentCookieStore.getInstance(context);

        try {
            clientVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            clientVersion = "Unknown";
        }

        androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    private NetworkInfo getNetworkInfo(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(c.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Posts with a new client each time and closes it in finally. Any status other than 200
     * returns null, which parseResponse reports as error -1; otherwise the whole body is buffered
     * before returning.
     */
    private JsonReader executeRequest(HttpUriRequest request) throws IOException {
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("ExampleVpn Android Client/1.0");

        try {
            HttpResponse response = httpClient.execute(request, getHttpContext());

            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                Log.d("HTTP Response not OK", statusLine.getStatusCode()+" "+statusLine.getReasonPhrase());
                return null;
            }

            InputStream responseStream = response.getEntity().getContent();

            for (Header header : response.getAllHeaders()) {
                Log.d("Header", header.getName());
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            // The connection is closed below, so the body is read into memory first
            br = bufferResponse(br);
            return new JsonReader(br);

        } finally {
            httpClient.close();
        }
    }

    /**
     * The result starts with one newline and ends every line with another, so a body {} with no
     * line breaks becomes "\n{}\n"; JsonReader skips that whitespace.
     */
    private static BufferedReader bufferResponse(BufferedReader br) throws IOException {
        String json = "";
        String line = "";
        do {
            json += line + "\n";
            line = br.readLine();
        } while (line != null);
        return new BufferedReader(new StringReader(json));
    }

    /**
     * A null reader gives only error -1. Keys of the return_code object are parsed as numbers, so
     * {"0":"OK"} becomes code 0 with message OK. The data value goes to resp.parse only when resp
     * is not null.
     */
    static Vector<ServerError> parseResponse(Context context, JsonReader jsonreader, JsonResponse resp) throws IOException {
        Vector<ServerError> errors;
        if (jsonreader == null) {
            errors = new Vector();
            errors.add(new ServerError(-1, "No response from server"));
            return errors;
        }

        errors = new Vector();
        String key;
        // Set only when resp.parse returns true. If there is a single code 0 and this is still
        // false, -15 is appended, and isSuccess turns false because the list now has two entries.
        boolean respParsed = false;

        try {
            jsonreader.beginObject();

            while (jsonreader.hasNext()) {
                key = jsonreader.nextName();

                if (key.equals("return_code")) {
                    jsonreader.beginObject();

                    while (jsonreader.hasNext()) {
                        String codeKey = jsonreader.nextName();
                        int errorNumber = Integer.parseInt(codeKey);
                        String message = jsonreader.nextString();
                        errors.add(new ServerError(errorNumber, message));
                    }

                    jsonreader.endObject();

                } else if (resp != null && key.equals("data")) {
                    respParsed = resp.parse(jsonreader);

                } else {
                    jsonreader.skipValue();
                }
            }

            jsonreader.endObject();

            // With no return_code entries the result is just -14; two or more entries come back
            // unchanged.
            if (errors.size() == 0) {
                errors.add(new ServerError(-14, "No status code returned by the server"));

            } else if (errors.size() == 1) {
                if (errors.get(0).code == 0 && resp != null && !respParsed) {
                    errors.add(new ServerError(-15, "Could not parse response data returned by the server"));
                }
            }

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            // JsonReader throws IllegalStateException on an unexpected token; -15 is placed at
            // index 0, and any codes read before the failure follow it.
            errors.insertElementAt(new ServerError(-15, "Could not parse response returned by the server"), 0);
        }

        return errors;
    }

    /**
     * With useDebugServer the staging URL is used; otherwise the system property wifiassist.vpnapi
     * applies when set, and the default URL when it is not. Until this runs, apiKey is null.
     */
    public static void configure(String key, boolean useDebugServer) {
        if (useDebugServer) {
            baseUrl = "https://api-staging.vpn-provider.example/%s";
        } else {
            baseUrl = System.getProperty("wifiassist.vpnapi", "https://api.vpn-provider.example/%s");
        }

        apiKey = key;
    }

    /**
     * setHeader replaces any earlier header of the same name. SE-Platform-ID comes from the CPU
     * ABI, so armeabi-v7a gives android-armeabi-v7a-32.
     */
    private void addHeaders(HttpRequest request) {
        request.setHeader(new BasicHeader("Accept", "application/json"));
        request.setHeader(new BasicHeader("SE-Client-Type", "se0203"));
        request.setHeader(new BasicHeader("SE-Client-Version", clientVersion));
        request.setHeader(new BasicHeader("SE-Operating-System", "Android"));
        request.setHeader(new BasicHeader("SE-Platform-ID", "android-" + Build.CPU_ABI + "-32"));
        request.setHeader(new BasicHeader("SE-Client-API-Key", apiKey));
    }

    private SyncBasicHttpContext getHttpContext() {
        if (httpContext == null) {
            httpContext = new SyncBasicHttpContext(new BasicHttpContext());
            httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        }

        return httpContext;
    }

    /**
     * Posts locale en-US and the hashed device ID. The session's list is replaced only on success,
     * so a failed call keeps the earlier list.
     */
    public GeoList getGeoList() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("locale", "en-US"));
        params.add(new BasicNameValuePair("device_id", HashUtil.hash(session.getDeviceId())));
        GeoList resp = new GeoList();
        resp.errors = sendRequest("v2/geo_list", params, resp);

        if (resp.isSuccess()) {
            session.setGeoList(resp);
        }

        return resp;
    }

    /**
     * Returns errors rather than throwing. No connected network gives a single -13 with the
     * no-network string, and any IOException from encoding, sending or parsing gives a single -13
     * with the exception message.
     */
    Vector<ServerError> sendRequest(String apiMethod, List<NameValuePair> params, JsonResponse jsonresponse) {
        NetworkInfo ni = getNetworkInfo(context);
        Vector<ServerError> errors;

        if (ni != null && ni.isConnected()) {
            String fullUrl = String.format(baseUrl, apiMethod);
            Log.d("JSON", "Sending request to " + fullUrl);

            Iterator<NameValuePair> iterator = params.iterator();

            while (iterator.hasNext()) {
                NameValuePair nvp = iterator.next();
                Log.d("JSON", "Param: " + nvp.getName() + ":" + nvp.getValue());
            }

            HttpPost request = new HttpPost(URI.create(fullUrl));
            addHeaders(request);

            try {
                request.setEntity(new UrlEncodedFormEntity(params));
                JsonReader jsonreader = executeRequest(request);
                errors = parseResponse(context, jsonreader, jsonresponse);

            } catch (IOException ex) {
                errors = new Vector();
                errors.add(new ServerError(-13, ex.getLocalizedMessage()));
            }

        } else {
            errors = new Vector();
            errors.add(new ServerError(-13, context.getString(StringResources.error_nonetwork)));
        }

        return errors;
    }

    /**
     * Passes the hashed device ID as serial_no, and the requested and source geos when known. The
     * reply is stored in the session even when it failed, unlike in getGeoList.
     */
    public ServerList discover() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("want_udp", "true"));
        params.add(new BasicNameValuePair("serial_no", HashUtil.hash(session.getDeviceId())));

        // This is auto unless the geo list is loaded and contains the stored code, so
        // requested_geo is left out until getGeoList has succeeded.
        String requestedGeo = session.getSelectedCountryCode();

        // Geo parameters are sent as a quoted triple with empty trailing parts
        if (!requestedGeo.equals("auto")) {
            // For code US the value is "US","","" with the quotes included.
            params.add(new BasicNameValuePair("requested_geo", "\"" + requestedGeo + "\",\"\",\"\""));
        }

        String sourceGeo = session.getSourceGeo();

        if (sourceGeo != null && sourceGeo.length() > 0) {
            params.add(new BasicNameValuePair("source_geo", "\"" + sourceGeo + "\",\"\",\"\""));
        }

        ServerList result = new ServerList();
        result.errors = sendRequest("v2/discover.json", params, result);
        session.setDiscoverResponse(result);
        // setSourceGeo keeps only the first value, so once a reply carries a country code, the
        // source_geo sent later stays fixed for this session object.
        String resultCC = result.getCountryCode();

        if (resultCC != null) {
            session.setSourceGeo(resultCC);
        }

        return result;
    }
}
