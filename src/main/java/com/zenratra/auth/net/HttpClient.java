/*
 * Blocking HTTP GET, HEAD and POST over HttpURLConnection, plus async wrappers that run them on a
 * shared pool and report through Callback or ResponseHandler. Each blocking call builds a
 * connection from a Request (URL, timeouts, extra headers) and fills a Response with status code,
 * headers and, on 200, the body, unzipping it when the server sends gzip. Every path closes the
 * stream and disconnects before returning or rethrowing. GET and HEAD wrappers retry on
 * IOException up to Request.maxRetries attempts. The POST wrapper never retries and maps the
 * server's X-Server-Ex status into ResponseHandler.onError.
 */
package com.zenratra.auth.net;

import android.text.TextUtils;

import com.zenratra.auth.util.Logger3;
import com.zenratra.auth.common.ServerStatus;
import com.safedk.android.internal.partials.AppLovinNetworkBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public abstract class HttpClient {
    /**
     * Fixed pool of three threads with an unbounded queue, so at most three requests run at once
     * and further tasks wait in order instead of being rejected.
     */
    public static ExecutorService _executor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());

    /**
     * Reads until read() returns -1, copying up to 4096 bytes per pass; the caller owns and closes
     * the stream.
     */
    private static byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int len = stream.read(buffer);
            if (-1 == len) {
                return outSteam.toByteArray();
            }
            outSteam.write(buffer, 0, len);
        }
    }

    public static void getAsync(final Request request, final Callback callback) {
        _executor.execute(new Runnable() {
            public void run() {
                // Counts attempts; with maxRetries 3, failures at attempts 1, 2 and 3 raise i to
                // 2, 3 and 4, and only 4 > 3 ends the loop with onFailure.
                int i = 1;
                // Retries on I/O errors until maxRetries attempts have been made
                while (true) {
                    try {
                        Response response = get(request);
                        // A non-200 status that get returns (400 and above) fails at once without
                        // retrying; only thrown IOExceptions are retried.
                        if (response.code == 200) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(request, new IOException("Server Side is Error!"));
                        }
                        return;
                    } catch (IOException e) {
                        i++;
                        if (i > request.maxRetries) {
                            callback.onFailure(request, e);
                            return;
                        }
                    }
                }
            }
        });
    }

    public static void headAsync(final Request request, final Callback callback) {
        _executor.execute(new Runnable() {
            public void run() {
                int i = 1;
                // Retries on I/O errors until maxRetries attempts have been made
                while (true) {
                    try {
                        Response response = head(request);
                        // head returns any status without throwing, so a non-200 reply is never
                        // retried here.
                        if (response.code == 200) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(request, new IOException("Server Side is Error!"));
                        }
                        return;
                    } catch (IOException e) {
                        i++;
                        if (i > request.maxRetries) {
                            callback.onFailure(request, e);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs post once with no retry and calls exactly one handler method per request.
     */
    public static void postAsync(final Request request, final byte[] _body, final ResponseHandler handler) {
        _executor.execute(new Runnable() {
            public void run() {
                Response response = null;
                try {
                    response = post(request, _body);
                    if (response.code == 200) {
                        // errorCode stays at its default -1 unless post parsed an X-Server-Ex
                        // status, so only a positive server code counts as an error; a code of 0
                        // is treated as success.
                        if (response.errorCode > 0) {
                            handler.onError(response, response.errorCode, response.errorMessage);
                        } else {
                            handler.onSuccess(response);
                        }
                    } else {
                        handler.onError(response, response.code, "Server Side is Error!");
                    }
                } catch (Exception e) {
                    // Any exception, including a malformed URL or a network failure, is reported
                    // as a synthetic response with code 4000 and no body or headers; one thrown
                    // by the handler itself, after the reply came, is only logged.
                    Response failure = new Response();
                    failure.code = 4000;
                    failure.errorMessage = "Request exception Error!";
                    if (response == null) {
                        handler.onError(failure, failure.code, failure.errorMessage);
                    }
                    Logger3.error("_post3 Exception: " + e.getMessage());
                }
            }
        });
    }

    public static Response get(Request request) throws IOException {
        URL url;
        InputStream is = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(request.url);
        } catch (MalformedURLException e1) {
            // Thrown as IOException, so in getAsync a malformed URL is retried like a network
            // error until maxRetries runs out.
            throw new IOException("Create Url object error! url=" + request.url);
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setUseCaches(false);
            // The server may then gzip the body, which is unwrapped below when Content-Encoding
            // says "gzip".
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Connection", "close");
            if (request.headers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) request.headers.entrySet()) {
                    try {
                        // Header values come from an untyped map, so a non-String key or value
                        // fails the cast; such failures fall to the generic catch and that header
                        // is silently skipped.
                        connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                    } catch (IllegalArgumentException e) {
                        // A name or value rejected by setRequestProperty is tried once more with
                        // surrounding whitespace trimmed.
                        connection.setRequestProperty(((String) entry.getKey()).trim(), ((String) entry.getValue()).trim());
                    } catch (Exception ignored) {
                    }
                }
            }
            int resCode = AppLovinNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            Response res = new Response();
            res.code = resCode;
            res.headers = connection.getHeaderFields();
            if (resCode != 200) {
                // Status 400 and above is returned with a null body so the caller can read the
                // code. Any other non-200 status, such as a 3xx, throws so that getAsync retries
                // it.
                if (resCode >= 400) {
                    AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
                    return res;
                }
                throw new IOException("Server Side is Error!");
            }
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            is = AppLovinNetworkBridge.urlConnectionGetInputStream(connection);
            if ("gzip".equals(contentEncoding)) {
                is = new GZIPInputStream(is);
            }
            res.body = readStream(is);
            // Closed before disconnect so the pooled connection is released only after the body is
            // fully read.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
            return res;
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
            }
            throw th;
        }
    }

    /**
     * Like get but never reads a body and never throws for a status code; callers get only the
     * code and headers.
     */
    public static Response head(Request request) throws IOException {
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(request.url);
        } catch (MalformedURLException e1) {
            throw new IOException("Create Url object error! url=" + request.url);
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Connection", "close");
            if (request.headers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) request.headers.entrySet()) {
                    // Unlike get, there is no trimmed retry here, so a header rejected by
                    // setRequestProperty aborts the request.
                    connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            int resCode = AppLovinNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            Response res = new Response();
            res.code = resCode;
            res.headers = connection.getHeaderFields();
            AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
            return res;
        } catch (Throwable th) {
            if (connection != null) {
                AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
            }
            throw th;
        }
    }

    public static Response post(Request request, byte[] _body) throws Exception {
        URL url;
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            url = new URL(request.url);
        } catch (MalformedURLException e1) {
            // Thrown as a plain Exception, which postAsync turns into the code 4000 error
            // response.
            throw new Exception("Create Url object error! url=" + request.url);
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setUseCaches(false);
            // Callers are expected to send protobuf bytes; the body is written as given, already
            // gzipped when RequestHelper compressed it.
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Connection", "close");
            if (request.headers != null) {
                for (Map.Entry entry : (Set<Map.Entry>) request.headers.entrySet()) {
                    connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // The body must be written and the stream closed before asking for the response code,
            // because reading the code completes the request.
            AppLovinNetworkBridge.urlConnectionGetOutputStream(connection).write(_body, 0, _body.length);
            AppLovinNetworkBridge.urlConnectionGetOutputStream(connection).flush();
            AppLovinNetworkBridge.urlConnectionGetOutputStream(connection).close();
            int resCode = AppLovinNetworkBridge.httpUrlConnectionGetResponseCode(connection);
            Response res = new Response();
            res.code = resCode;
            res.headers = connection.getHeaderFields();
            // For any non-200 status the body stays null and errorCode stays -1, and postAsync
            // reports the status code itself.
            if (resCode == 200) {
                is = AppLovinNetworkBridge.urlConnectionGetInputStream(connection);
                if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                    is = new GZIPInputStream(is);
                }
                res.body = readStream(is);
                // A non-zero X-Server-Ex header means the body carries a server status
                String header = connection.getHeaderField("X-Server-Ex");
                // For example, a header of "1" with a body that parses to code 5 sets errorCode to
                // 5, and postAsync then calls onError(response, 5, message). A header of "0" or no
                // header leaves errorCode at -1.
                if (!TextUtils.isEmpty(header) && !"0".equals(header)) {
                    ServerStatus tt = ServerStatus.parse(res.body);
                    res.errorCode = tt.getCode();
                    res.errorMessage = tt.getMessage();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
            return res;
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                AppLovinNetworkBridge.httpUrlConnectionDisconnect(connection);
            }
            throw th;
        }
    }
}
