/*
 * Stand-in for the ad SDK's server (lan-api.example): it issues access tokens with an expiry
 * (RestLi action /lanSdkAccessTokens?action=create) and accepts telemetry events
 * (/lanSdkTelemetryEvents?action=submit) only with a bearer token it issued that has not expired.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class LinkedInEndpoints {
    private static final String HOST = "lan-api.example";
    private static final Map<String, Long> TOKEN_EXPIRY = new ConcurrentHashMap<>();
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    /** Number of telemetry events accepted so far. */
    public static final AtomicInteger EVENTS_ACCEPTED = new AtomicInteger();

    private LinkedInEndpoints() {}

    static void register() {
        StandInServer.route(HOST, "/lanSdkAccessTokens", LinkedInEndpoints::createAccessToken);
        StandInServer.route(HOST, "/lanSdkTelemetryEvents", LinkedInEndpoints::submitTelemetryEvents);
    }

    private static void createAccessToken(HttpExchange exchange) throws IOException {
        JSONObject body = actionBody(exchange, "create");
        if (body == null || body.optJSONObject("lanSdkClient") == null || body.optString("clientSecret").isEmpty()) {
            StandInServer.reply(exchange, 400, "application/json", "{\"message\":\"lanSdkClient and clientSecret are required\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        long lifetime = TOKEN_LIFETIME_SECONDS;
        TOKEN_EXPIRY.put(token, System.currentTimeMillis() + lifetime * 1000);
        StandInServer.reply(exchange, 200, "application/json",
                "{\"value\":{\"token\":\"" + token + "\",\"expiresInSeconds\":" + lifetime + "}}");
    }

    private static void submitTelemetryEvents(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Long expiry = authorization == null || !authorization.startsWith("Bearer ")
                ? null : TOKEN_EXPIRY.get(authorization.substring(7));
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            StandInServer.reply(exchange, 401, "application/json", "{\"message\":\"unknown or expired access token\"}");
            return;
        }
        JSONObject body = actionBody(exchange, "submit");
        if (body == null || body.optJSONArray("events") == null) {
            StandInServer.reply(exchange, 400, "application/json", "{\"message\":\"events are required\"}");
            return;
        }
        int accepted = body.optJSONArray("events").length();
        EVENTS_ACCEPTED.addAndGet(accepted);
        StandInServer.reply(exchange, 200, "application/json", "{\"value\":{\"accepted\":" + accepted + "}}");
    }

    /** The JSON body of a POST for the given RestLi action, or null. */
    private static JSONObject actionBody(HttpExchange exchange, String action) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (!"POST".equals(exchange.getRequestMethod()) || !("action=" + action).equals(query)) {
            return null;
        }
        try {
            return new JSONObject(new String(StandInServer.body(exchange), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }
}
