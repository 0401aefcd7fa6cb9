/*
 * Describes one HTTP call for HttpClient: URL, timeouts in milliseconds, extra headers and the
 * attempt limit used by the async GET and HEAD loops. The constructor percent-encodes only the
 * part after the last slash when the URL contains a space.
 */
package com.zenratra.auth.net;

import com.zenratra.auth.util.Logger3;

import java.net.URLEncoder;
import java.util.Map;

public class Request {
    public int connectTimeout = 30000;
    public Map headers;
    /**
     * A total attempt count, not extra retries; 3 means at most three tries.
     */
    public int maxRetries = 3;
    public int readTimeout = 30000;
    public String url;

    /**
     * The URL must be non-null, since contains() is called on it directly.
     */
    public Request(String url) {
        // Encodes the last path segment when the URL contains spaces
        if (url.contains(" ")) {
            try {
                String head = url.substring(0, url.lastIndexOf("/") + 1);
                String lastSegment = URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1), "UTF-8");
                url = head + lastSegment;
                url = url.replaceAll("\\+", "%20");
            } catch (Exception ex) {
                Logger3.error("request Exception: " + ex.getMessage());
            }
        }
        this.url = url;
    }
}
