/*
 * Stand-in for Volley's RequestQueue (Volley is not on Maven Central): requests wait in the queue
 * until start(); dispatcher threads then send them with HttpURLConnection and hand each answer to
 * its request. stop() ends the dispatchers; requests still waiting stay queued.
 */
package com.android.volley;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    private final Cache cache;
    private final int threadCount;
    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<>();
    private Thread[] dispatchers = new Thread[0];

    public RequestQueue(Cache cache, int threadCount) {
        this.cache = cache;
        this.threadCount = threadCount;
    }

    public Cache getCache() {
        return cache;
    }

    public synchronized void start() {
        stop();
        dispatchers = new Thread[threadCount];
        for (int i = 0; i < threadCount; i++) {
            dispatchers[i] = new Thread(this::dispatch, "volley-dispatcher-" + i);
            dispatchers[i].setDaemon(true);
            dispatchers[i].start();
        }
    }

    public synchronized void stop() {
        for (Thread dispatcher : dispatchers) {
            dispatcher.interrupt();
        }
        dispatchers = new Thread[0];
    }

    public <T> Request<T> add(Request<T> request) {
        waiting.add(request);
        return request;
    }

    private void dispatch() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            perform(request);
        }
    }

    /**
     * Sends each request straight to the network with no retry, and answers it on this dispatcher
     * thread; Volley's queue first looks in its cache, retries under the request's retry policy
     * and by default delivers answers on the main thread.
     */
    private static void perform(Request<?> request) {
        HttpURLConnection connection = null;
        int status = -1;
        byte[] data;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            try (InputStream stream = in) {
                data = stream == null ? new byte[0] : stream.readAllBytes();
            }
        } catch (Exception e) {
            request.deliverError(String.valueOf(e), status);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status >= 200 && status < 300) {
            request.deliverResponse(status, data);
        } else {
            request.deliverError("HTTP " + status + ": " + new String(data, StandardCharsets.UTF_8), status);
        }
    }
}
