/*
 * Base for API responses: it records its creation time, holds the error list that ServerListLoader
 * fills in, and parses country objects.
 */
package com.sdk.vpn.api;

import android.util.JsonReader;

import java.io.IOException;
import java.util.Vector;

public abstract class ResponseBase {
    protected long timestamp;
    protected Vector<ServerError> errors;

    protected ResponseBase() {
        timestamp = System.currentTimeMillis();
    }

    /**
     * Reads one object, taking country as the display name and country_code as the key; a missing
     * key leaves that part unset.
     */
    protected GeoLocation parseCountry(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        GeoLocation geo = new GeoLocation();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();

            if (name.equals("country")) {
                geo.setDisplayName(jsonReader.nextString());

            } else if (name.equals("country_code")) {
                geo.setKey(jsonReader.nextString());

            } else {
                jsonReader.skipValue();
            }
        }

        jsonReader.endObject();
        return geo;
    }

    /**
     * True only for exactly one entry with code 0; null, empty, or a 0 followed by the -15 that
     * parseResponse appends all give false.
     */
    public boolean isSuccess() {
        return errors != null && errors.size() == 1 && errors.get(0).code == 0;
    }

    public Vector<ServerError> getErrors() {
        return errors;
    }

}
