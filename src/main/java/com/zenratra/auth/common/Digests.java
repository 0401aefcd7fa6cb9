/* SHA-256 digests in lower-case hex, for request signatures (the app and the stand-in server share this). */
package com.zenratra.auth.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digests {
    public static String digestBytes(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digestString(String text) {
        return digestBytes(text.getBytes(StandardCharsets.UTF_8));
    }
}
