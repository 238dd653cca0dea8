/*
 * Computes the MD5 digest of a string and returns it as lowercase hex. Each digest byte becomes
 * two hex characters, so the result has 32 characters. Each pair is logged at debug level. If MD5
 * is unavailable, the method returns an empty string.
 */
package com.torsalix.info.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String md5Hex(String content) {
        StringBuffer hexValues = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform's default charset, so non-ASCII input hashes according
            // to that charset.
            byte[] digest = md5.digest(content.getBytes());
            for (int i = 0; i < digest.length; i++) {
                // Masking removes sign extension, so byte -1 becomes 255 and gives "ff" instead of
                // "ffffffff".
                int val = ((int) digest[i]) & 0xff;
                String curString = Integer.toHexString(val);
                // Values below 16 give one hex digit, for example 10 gives "a", which is padded to
                // "0a" to keep two characters per byte.
                if (curString.length() == 1) {
                    curString = "0" + curString;
                }
                hexValues.append(curString);
                Log.d("MD5Utils", "encode: "+curString);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexValues.toString();
    }
}
