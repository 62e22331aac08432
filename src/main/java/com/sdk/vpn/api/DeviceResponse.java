/*
 * Parses the JSON data object of a device reply into a device ID and a device password, and
 * reports whether a password came back.
 */
package com.sdk.vpn.api;

import android.util.JsonReader;

import java.io.IOException;

import com.sdk.vpn.json.JsonResponse;

public class DeviceResponse extends ResponseBase implements JsonResponse {
    private String devicePassword;
    private String deviceId;

    public DeviceResponse() {

    }

    public void setDeviceId(String deviceid) {
        deviceId = deviceid;
    }

    public void setDevicePassword(String devicepass) {
        devicePassword = devicepass;
    }

    /**
     * Reads one object, storing device_id and device_password and skipping other keys. Returns
     * true only if device_password appeared, so {"device_id":"x"} gives false with deviceId set. A
     * repeated key overwrites the earlier value.
     */
    @Override
    public boolean parse(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();
        boolean deviceCreated = false;

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();

            if (name.equals("device_id")) {
                deviceId = jsonReader.nextString();

            } else if (name.equals("device_password")) {
                devicePassword = jsonReader.nextString();
                deviceCreated = true;

            } else {
                jsonReader.skipValue();
            }
        }

        jsonReader.endObject();
        return deviceCreated;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevicePassword() {
        return devicePassword;
    }
}
