/*
 * Builds the requests this package sends. GET and HEAD wrap the URL in a default Request for the
 * retrying async calls. postSigned adds version and source headers. When signing is asked for, it
 * gzips bodies over 4096 bytes and then signs the bytes actually sent with a fresh nonce and a
 * seconds timestamp. It ends with HttpClient.postAsync, so the result always reaches the handler
 * on a pool thread.
 */
package com.zenratra.auth.net;

import android.text.TextUtils;

import com.zenratra.auth.common.Digests;
import com.zenratra.auth.util.Logger3;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public abstract class RequestHelper {
    public static void get(String url, Callback callback) {
        HttpClient.getAsync(new Request(url), callback);
    }

    public static void head(String url, Callback callback) {
        HttpClient.headAsync(new Request(url), callback);
    }

    /**
     * The caller's headers map is changed in place and sent with the request, so reusing a map
     * across calls keeps the previous call's X- headers until they are overwritten.
     */
    public static void postSigned(String url, String version, String channel, boolean sign, Map headers, byte[] body, ResponseHandler handler) {
        if (headers == null) {
            headers = new HashMap();
        }
        if (!TextUtils.isEmpty(version)) {
            headers.put("X-Version", version);
        }
        if (!TextUtils.isEmpty(channel)) {
            headers.put("X-Source", channel);
        }
        // Without signing, or with a null body, no nonce, timestamp or signature headers are added
        // and the body is sent as given.
        if (sign && body != null) {
            // Compression comes before the digest, so the signature covers the compressed bytes
            // the server receives. A 4096-byte body stays uncompressed; a 4097-byte one is
            // gzipped.
            if (body.length > 4096) {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    OutputStream gzip = new GZIPOutputStream(bos);
                    gzip.write(body);
                    gzip.close();
                    byte[] bodyData = bos.toByteArray();
                    bos.flush();
                    bos.close();
                    body = bodyData;
                    // Set only after compression succeeds; if gzip fails, the original body is
                    // sent and signed without this header.
                    headers.put("Content-Encoding", "gzip");
                } catch (Exception e) {
                    Logger3.error("post Exception: " + e.getMessage());
                }
            }
            // A fresh random nonce per call, so two identical bodies signed in the same second
            // still get different signatures.
            String nonce = UUID.randomUUID().toString();
            // Seconds since the epoch, with the milliseconds dropped by integer division.
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            String bodyDigest = Digests.digestBytes(body);
            // The signature covers nonce, timestamp and body digest, sorted and joined with '&'
            List<String> signedParts = new ArrayList(3);
            signedParts.add(nonce);
            signedParts.add(ts);
            signedParts.add(bodyDigest);
            // Sorted in natural String order, so the joined text does not depend on which value is
            // the nonce, time or digest; for sorted values x, y, z the loop below builds "x&y&z".
            Collections.sort(signedParts);
            String signedText = "";
            for (int i = 0; i < signedParts.size(); i++) {
                signedText = signedText + signedParts.get(i);
                if (i < signedParts.size() - 1) {
                    signedText = signedText + "&";
                }
            }
            String signature = Digests.digestString(signedText);
            headers.put("X-Nonce", nonce);
            headers.put("X-Timestamp", ts);
            headers.put("X-Signature", signature);
        }
        Request request = new Request(url);
        request.headers = headers;
        HttpClient.postAsync(request, body, handler);
    }
}
