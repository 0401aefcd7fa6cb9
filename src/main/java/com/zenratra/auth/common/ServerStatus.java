/*
 * The body of a server refusal (sent with the header X-Server-Ex): JSON {"code": int, "message": text}.
 * The app and the stand-in server share this format.
 */
package com.zenratra.auth.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ServerStatus {
    private final int code;
    private final String message;

    public ServerStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ServerStatus parse(byte[] body) {
        try {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            return new ServerStatus(json.optInt("code", -1), json.optString("message"));
        } catch (JSONException e) {
            return new ServerStatus(-1, "unreadable server status");
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
