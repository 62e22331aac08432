package com.sdk.vpn.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes device ids before they are sent or used as a preferences file name.
 */
public class HashUtil {

    /**
     * SHA-1 of the text as lower-case hex; null stays null.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String prefsFileName(String key) {
        return "vpn_session_" + hash(key);
    }
}
