/*
 * GETs a URL off the main thread and hands the reply body to a Handler as message `what`, under the
 * key "result" of its data; a failed request hands on its error text, which no step parses as JSON.
 */
package com.zenratra.auth.wechat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class HttpRequester {
    public static void get(final Handler handler, final String url, final int what) {
        new Thread(() -> {
            String result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    result = out.toString(StandardCharsets.UTF_8.name());
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                result = String.valueOf(e);
            }
            Message message = handler.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString("result", result);
            message.setData(data);
            handler.sendMessage(message);
        }, "wechat-http").start();
    }
}
