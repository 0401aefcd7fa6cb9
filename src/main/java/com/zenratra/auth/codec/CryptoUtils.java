/*
 * Request encoding shared by the account and archive clients and the stand-in server: a random
 * nonce per request, a XOR of the body with the bid (the same call undoes it), a signature over the
 * sent bytes and the nonce, and a one-way form for social account ids.
 */
package com.zenratra.auth.codec;

import com.zenratra.auth.common.Digests;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class CryptoUtils {
    public static String generateNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** XORs each byte with the key's UTF-8 bytes in turn; an empty key or a null body is returned as is. */
    public static byte[] xorWithKey(byte[] data, String key) {
        if (data == null || key == null || key.isEmpty()) {
            return data;
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    /** SHA-256 hex of "nonce&" followed by the SHA-256 hex of the bytes sent. */
    public static String sign(byte[] data, String nonce) {
        return Digests.digestString(nonce + "&" + Digests.digestBytes(data));
    }

    /** Social account ids travel only as their SHA-256 hex. */
    public static String encryptString(String text) {
        return text == null ? null : Digests.digestString(text);
    }
}
