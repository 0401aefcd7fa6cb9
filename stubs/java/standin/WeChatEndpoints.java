/*
 * Stand-in for WeChat's OAuth API (https://api.weixin.qq.com/sns/...): exchanges the auth code the
 * WeChat stand-in (IWXAPI) gave out, "<user>.<random>", once, for an openid and tokens it issues
 * itself; sns/auth, sns/userinfo and sns/oauth2/refresh_token check those tokens. Errors are
 * WeChat-style JSON {errcode, errmsg}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatEndpoints {
    static final String HOST = "api.weixin.qq.com";

    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();
    /** openid by access token, openid by refresh token, nickname by openid. */
    private static final Map<String, String> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    private WeChatEndpoints() {}

    public static void register() {
        // Unlike WeChat's endpoint, this stub ignores grant_type and takes any non-empty appid and
        // secret, without checking that they belong together.
        StandInServer.route(HOST, "/sns/oauth2/access_token", ex -> {
            Map<String, String> q = query(ex);
            String code = q.getOrDefault("code", "");
            if (empty(q.get("appid")) || empty(q.get("secret")) || code.indexOf('.') <= 0 || !USED_CODES.add(code)) {
                error(ex, 40029, "invalid code");
                return;
            }
            String user = code.substring(0, code.lastIndexOf('.'));
            String openId = "o" + UUID.nameUUIDFromBytes((q.get("appid") + "|" + user).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
            NAMES.put(openId, user);
            String refresh = token();
            REFRESH.put(refresh, openId);
            tokens(ex, openId, refresh);
        });
        StandInServer.route(HOST, "/sns/oauth2/refresh_token", ex -> {
            Map<String, String> q = query(ex);
            String openId = REFRESH.get(q.getOrDefault("refresh_token", ""));
            if (openId == null || empty(q.get("appid"))) {
                error(ex, 40030, "invalid refresh_token");
                return;
            }
            ACCESS.values().remove(openId);
            tokens(ex, openId, q.get("refresh_token"));
        });
        StandInServer.route(HOST, "/sns/auth", ex -> {
            if (checked(ex) != null) {
                error(ex, 0, "ok");
            }
        });
        StandInServer.route(HOST, "/sns/userinfo", ex -> {
            String openId = checked(ex);
            if (openId != null) {
                // WeChat's userinfo also returns fields such as province, city, country,
                // headimgurl and privilege; this stub gives only these three, with sex fixed at 0.
                json(ex, "openid", openId, "nickname", NAMES.get(openId), "sex", "0");
            }
        });
    }

    /** The openid the request's access token was issued to, or null after answering 40001. */
    private static String checked(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String openId = ACCESS.get(q.getOrDefault("access_token", ""));
        if (openId == null || !openId.equals(q.get("openid"))) {
            error(ex, 40001, "invalid credential, access_token is invalid or not latest");
            return null;
        }
        return openId;
    }

    private static void tokens(HttpExchange ex, String openId, String refresh) throws IOException {
        String access = token();
        ACCESS.put(access, openId);
        // The expires_in of 7200 is only reported: in this stub neither the access token nor the
        // refresh token ever expires, unlike WeChat, where they lapse after two hours and 30 days.
        json(ex, "access_token", access, "expires_in", "7200", "refresh_token", refresh, "openid", openId,
                "scope", "snsapi_userinfo");
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        json(ex, "errcode", String.valueOf(code), "errmsg", message);
    }

    /** A flat JSON object of the given name/value pairs; numeric values are written as numbers. */
    private static void json(HttpExchange ex, String... pairs) throws IOException {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            String v = pairs[i + 1];
            out.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":")
                    .append(v.matches("-?\\d+") ? v : '"' + v.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        }
        StandInServer.reply(ex, 200, "application/json", out.append('}').toString());
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
