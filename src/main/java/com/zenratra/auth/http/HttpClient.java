/*
 * POSTs a JSON text on net.HttpClient's pool and reports through HttpCallback: onSuccess for an
 * HTTP 200 answer, onFailure for any other status or an error.
 */
package com.zenratra.auth.http;

import com.zenratra.auth.net.Request;
import com.zenratra.auth.net.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {
    public static void post(String url, String json, HttpCallback callback) {
        // The work runs on the shared pool, so post returns at once and the callback is called on
        // a pool thread.
        com.zenratra.auth.net.HttpClient._executor.execute(() -> {
            Request request = new Request(url);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            request.headers = headers;
            Response response;
            try {
                // A null json throws inside this try, so it is reported through the callback like
                // a transport error.
                response = com.zenratra.auth.net.HttpClient.post(request, json.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Wrapping other exceptions keeps the callback's argument an IOException; with
                // HttpCallback's defaults this reaches onFailure(int, String) as code 204.
                callback.onFailure(request, e instanceof IOException ? (IOException) e : new IOException(e));
                return;
            }
            // Only exactly 200 succeeds; a 201, for example, becomes StatusException(201) and then
            // onFailure(201, "HTTP 201").
            if (response.code == 200) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(request, new HttpCallback.StatusException(response.code));
            }
        });
    }
}
