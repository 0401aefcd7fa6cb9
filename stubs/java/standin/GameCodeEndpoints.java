/*
 * Stand-in for the game-ops server (gameops.example and gameops-cn.example): /api/client/query and
 * /api/client/use for game codes, /api/reissueReward/query and /api/reissueReward/use for rewards
 * reissued to a user. The body is {"data": Crypto.encrypt(json)} sent as application/json; the answer
 * is {code, message, data: Crypto.encrypt(json)}. Codes and the rewards every user has pending come
 * from stubs/data/standin/gamecodes.json; a query hands out a token that the use call must send back,
 * a used code is refused, and claimed rewards leave the user's pending list. register() starts afresh.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.zenratra.auth.crypto.Crypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GameCodeEndpoints {
    private static JSONObject table;
    private static final Set<String> USED = new HashSet<>();
    private static final Map<String, String> CODE_TOKENS = new HashMap<>();
    private static final Map<String, JSONArray> PENDING = new HashMap<>();
    private static final Map<String, String> REWARD_TOKENS = new HashMap<>();

    private GameCodeEndpoints() {}

    public static synchronized void register() {
        try (InputStream in = GameCodeEndpoints.class.getResourceAsStream("/standin/gamecodes.json")) {
            table = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        USED.clear();
        CODE_TOKENS.clear();
        PENDING.clear();
        REWARD_TOKENS.clear();
        for (String host : new String[] {"gameops.example", "gameops-cn.example"}) {
            StandInServer.route(host, "/api/client/query", e -> handle(e, GameCodeEndpoints::query));
            StandInServer.route(host, "/api/client/use", e -> handle(e, GameCodeEndpoints::use));
            StandInServer.route(host, "/api/reissueReward/query", e -> handle(e, GameCodeEndpoints::queryReward));
            StandInServer.route(host, "/api/reissueReward/use", e -> handle(e, GameCodeEndpoints::useReward));
        }
    }

    private interface Call {
        /** The answer's {code, message} and, for code 200, the data to encrypt. */
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private static void handle(HttpExchange exchange, Call call) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("application/json")) {
            StandInServer.reply(exchange, 415, "text/plain", "application/json expected");
            return;
        }
        try {
            String body = new String(StandInServer.body(exchange), StandardCharsets.UTF_8);
            JSONObject reply;
            synchronized (GameCodeEndpoints.class) {
                reply = call.answer(new JSONObject(Crypto.decrypt(new JSONObject(body).getString("data"))));
            }
            if (reply.has("data")) {
                reply.put("data", Crypto.encrypt(reply.get("data").toString()));
            }
            StandInServer.reply(exchange, 200, "application/json", reply.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject query(JSONObject request) throws JSONException {
        String code = request.optString("code");
        String content = table.getJSONObject("codes").optString(code, null);
        if (content == null) {
            return status(404, "code not found");
        }
        if (USED.contains(code)) {
            return status(409, "code already used");
        }
        String token = UUID.randomUUID().toString();
        CODE_TOKENS.put(code, token);
        return status(200, "ok").put("data", new JSONObject().put("gameCode", code).put("content", content).put("token", token));
    }

    private static JSONObject use(JSONObject request) throws JSONException {
        String code = request.optString("code");
        if (!table.getJSONObject("codes").has(code)) {
            return status(404, "code not found");
        }
        if (!request.optString("token").equals(CODE_TOKENS.get(code))) {
            return status(401, "query the code first");
        }
        return USED.add(code) ? status(200, "ok") : status(409, "code already used");
    }

    private static JSONObject queryReward(JSONObject request) throws JSONException {
        String userId = request.optString("userid");
        JSONArray pending = PENDING.get(userId);
        if (pending == null) {
            pending = new JSONArray(table.getJSONArray("reissue").toString());
            for (int i = 0; i < pending.length(); i++) {
                pending.getJSONObject(i).put("userId", userId);
            }
            PENDING.put(userId, pending);
        }
        String token = UUID.randomUUID().toString();
        REWARD_TOKENS.put(userId, token);
        return status(200, "ok").put("data", new JSONObject().put("list", pending).put("token", token));
    }

    private static JSONObject useReward(JSONObject request) throws JSONException {
        String userId = request.optString("userId");
        JSONArray pending = PENDING.get(userId);
        if (pending == null || !request.optString("token").equals(REWARD_TOKENS.get(userId))) {
            return status(401, "query the rewards first");
        }
        Set<Integer> ids = new HashSet<>();
        JSONArray claimed = request.optJSONArray("reissueRewardIds");
        for (int i = 0; claimed != null && i < claimed.length(); i++) {
            ids.add(claimed.getInt(i));
        }
        JSONArray left = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            if (!ids.remove(pending.getJSONObject(i).getInt("reissueRewardId"))) {
                left.put(pending.getJSONObject(i));
            }
        }
        if (!ids.isEmpty()) {
            return status(409, "reward not pending: " + ids);
        }
        PENDING.put(userId, left);
        return status(200, "ok");
    }
}
