/*
 * Parses a JSON object whose "geos" array becomes a list of GeoLocation entries sorted by display
 * name, skipping "locale" and every other key. parse builds the list, and parseGeos fills it by
 * reading each element with parseCountry from ResponseBase and then sorts it. getGeos returns that
 * list, or null when no "geos" key was seen.
 */
package com.sdk.vpn.api;

import android.content.Context;
import android.util.JsonReader;

import com.sdk.vpn.StringResources;
import com.sdk.vpn.json.JsonResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public class GeoList extends ResponseBase implements JsonResponse {

    private Vector<GeoLocation> geos;
    private JsonReader pendingReader;

    /**
     * Builds an entry that parse never adds to the list, with a localized display name and a fixed
     * key.
     */
    public static GeoLocation createDefaultGeo(Context context) {
        GeoLocation geo = new GeoLocation();
        geo.setDisplayName(context.getString(StringResources.surfeasy_optimized));
        geo.setKey("surfeasyoptimized");
        return geo;
    }

    private void parseGeos(JsonReader reader) throws IOException {
        reader.beginArray();
        while(reader.hasNext()) {
            geos.add(parseCountry(reader));
        }
        reader.endArray();

        // The sort is case-sensitive by UTF-16 code, so "Zurich" lands before "amsterdam"; every
        // entry needs a non-null display name, since String.compareTo throws on null.
        Collections.sort(geos, new GeoNameComparator(this));
    }

    private void loadGeos() throws IOException {
        if (pendingReader != null) {
            pendingReader.beginObject();
            while (pendingReader.hasNext()) {
                String name = pendingReader.nextName();
                    if(name.equals("locale")) {
                        pendingReader.skipValue();
                    } else if(name.equals("geos")) {
                        parseGeos(pendingReader);
                    } else {
                        pendingReader.skipValue();
                    }
            }
            pendingReader.endObject();
        }
    }

    @Override
    public boolean parse(JsonReader reader) throws IOException {
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("locale")) {
                reader.skipValue();
            } else if(name.equals("geos")) {
                geos = new Vector<GeoLocation>();
                parseGeos(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (pendingReader != null) {
            loadGeos();
        }
        // True whenever the key was present, even with an empty array: {"geos":[]} gives true and
        // an empty list, while {"locale":"en"} on a fresh instance gives false and a null list.
        return geos != null;
    }

    public Vector<GeoLocation> getGeos() {
        return geos;
    }

}
