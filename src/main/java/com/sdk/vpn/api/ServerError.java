/*
 * Pairs a server error code with its message and turns them into display text.
 */
package com.sdk.vpn.api;

import android.content.Context;

import com.sdk.vpn.StringResources;

public class ServerError {
    public final int code;
    private final String message;

    public ServerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Prefers a string resource named from the code: code -12 looks up "error_code_-12" and yields
     * its text plus " (-12)". getIdentifier returns 0 when no such resource exists; then a
     * non-empty server message is used as is, and failing that the generic error_code_1 text with
     * the code appended.
     */
    public String getText(Context context) {
        String resourceName = "error_code_" + String.valueOf(this.code);
        int resourceId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        if (resourceId != 0) {
            return context.getString(resourceId) + String.format(" (%d)", code);
        } else if(this.message != null && this.message.length() > 0) {
            return this.message;
        } else {
            return context.getString(StringResources.error_code_1) + String.format(" (%d)", code);
        }
    }


}
