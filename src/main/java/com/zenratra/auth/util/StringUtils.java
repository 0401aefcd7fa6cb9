/*
 * String helpers. The remote config travels encoded with the app key: the UTF-8 text XORed with
 * the key's UTF-8 bytes (repeated), then Base64. decode is what the app does; the config server
 * encodes with the same xor.
 */
package com.zenratra.auth.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String decode(String body, String key) {
        return new String(xor(Base64.getDecoder().decode(body.trim()), key), StandardCharsets.UTF_8);
    }

    public static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
