/*
 * Gzip for request bodies, shared by the account and archive clients and the stand-in server:
 * bodies over 4096 bytes are compressed (the same rule as net.RequestHelper.postSigned).
 */
package com.zenratra.auth.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GzipUtils {
    public static boolean shouldCompress(byte[] data) {
        return data != null && data.length > 4096;
    }

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
            gzip.write(data);
        }
        return bos.toByteArray();
    }

    public static byte[] uncompress(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    public static String decompress(byte[] data) throws IOException {
        return new String(uncompress(data), StandardCharsets.UTF_8);
    }
}
