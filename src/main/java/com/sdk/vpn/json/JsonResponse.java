package com.sdk.vpn.json;

import android.util.JsonReader;

import java.io.IOException;

/**
 * A reply's "data" object, read by ServerListLoader.parseResponse. Returns whether it held what
 * the reply needs.
 */
public interface JsonResponse {
    boolean parse(JsonReader jsonReader) throws IOException;
}
