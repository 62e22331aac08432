/*
 * Callback that receives a usage fetch's result code and its parsed fields.
 */
package com.ixvozo.wifiassist.backend;

import org.json.JSONArray;

public interface UsageListener {
    void onUsageUpdated(int returnCode, JSONArray subscriberUsage, boolean upgraded, boolean renewable, int duration);
}
