/*
 * Static helpers for MD5 hex digests, time-based ids built from them, and email syntax checks.
 */
package com.melvovio.app.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class HashUtils {
    public static String generateTimestampId() {
            Date dt = new Date();
            long timestamp = dt.getTime();
            // Ids depend only on the millisecond, so two calls within the same millisecond return
            // the same id.
            return md5Hex("TC" + timestamp);
    }

    public static String md5Hex(String message) {
            try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");

                    digest.reset();
                    // getBytes uses the platform default charset, so non-ASCII input can hash
                    // differently across charsets.
                    digest.update(message.getBytes());
                    byte[] bytes = digest.digest();
                    int len = bytes.length;
                    // MD5 gives 16 bytes, and each byte becomes two hex digits, so the result is
                    // 32 characters long.
                    StringBuilder sb = new StringBuilder(len << 1);
                    for (int i = 0; i < len; i++) {
                            // High nibble first, then low, in lowercase, e.g. byte 0xA3 becomes
                            // "a3".
                            sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
                            sb.append(Character.forDigit(bytes[i] & 0x0f, 16));
                    }
                    return sb.toString();

            } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // Returns null only when the runtime has no MD5 provider.
                    return null;
            }
    }

    public static boolean isValidEmail(String email) {
            // Null or empty input is rejected before the pattern runs.
            if(TextUtils.isEmpty(email)) {
                    return false;
            }
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
